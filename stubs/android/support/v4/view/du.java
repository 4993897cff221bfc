// Stands in for the support library's ViewPager.OnPageChangeListener under its shrunken name.
package android.support.v4.view;

public interface du {
    void a(int position);

    void a(int position, float positionOffset, int positionOffsetPixels);

    void b(int state);
}
