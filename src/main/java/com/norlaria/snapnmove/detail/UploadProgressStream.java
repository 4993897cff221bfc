/*
 * Wraps the upload's output stream to count bytes as they are written and turn the count into a
 * percentage of the fragment's fileSize, reported through the upload task. In-range values are
 * stored in fragment.uploadProgress. An out-of-range value before the whole file is written posts
 * UploadCancelRunnable to the UI thread. The bytes are passed on to the wrapped stream in either
 * case.
 */
package com.norlaria.snapnmove.detail;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

class UploadProgressStream extends UploadOutputStream {
	final UploadEntity owner;
	private long bytesWritten = 0;
	
	public UploadProgressStream(UploadEntity owner,OutputStream outstream) {
		super(owner,outstream);
		this.owner=owner;
	}
	
	@Override
	public void write(byte[] buffer,int offset,int length)throws IOException {
		bytesWritten += length;
		try{
			// Integer division floors the value, e.g. 512 of 2048 bytes gives 25; a fileSize of 0
			// throws ArithmeticException, which the catch below prints.
			long progress_percent=(bytesWritten*100)/owner.fragment.fileSize;
			// Values of 100 or more are not reported, so progress from this stream stops at 99 at
			// most.
			if(progress_percent<100 && progress_percent>=0){
				owner.fragment.uploadProgress=progress_percent;
				owner.uploadTask.reportProgress((int)progress_percent);
			}
			else if(owner.fragment.uploadProgress!=99 && owner.fragment.fileSize>bytesWritten){
				owner.fragment.uploadProgress=0;
				// Progress is out of range before the end: abort the upload
				try{
				owner.fragment.getActivity().runOnUiThread(new UploadCancelRunnable(UploadProgressStream.this));
				}
				catch(Exception e){
				
				}
			}
		}
        catch(Exception e){
        	e.printStackTrace();
        }
		  
		  // log
        Log.d("REQUEST_PARAMETERS", owner.fragment.fileSize+"--"+bytesWritten);
		  // Runs after the progress handling whatever it decided, so bytes still reach the stream
		  // after a cancel has been posted.
		  out.write(buffer, offset, length);
	}
	
  }
