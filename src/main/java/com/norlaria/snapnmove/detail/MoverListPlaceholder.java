/*
 * Empty package-private class with no members; nothing in these files refers to it.
 */
package com.norlaria.snapnmove.detail;

class  MoverListPlaceholder{}
