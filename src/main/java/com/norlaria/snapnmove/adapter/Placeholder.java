/*
 * Empty package-private class with no members or behaviour.
 */
package com.norlaria.snapnmove.adapter;

class Placeholder
{
}
