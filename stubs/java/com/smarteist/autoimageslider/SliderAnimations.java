// Stand-in for com.smarteist.autoimageslider (no registry serves it): the page animations SliderView knows.
package com.smarteist.autoimageslider;

/**
 * The library's enum has many transformations; this one holds only one.
 */
public enum SliderAnimations {
    /** Plain sideways slide of the pager, no extra transform. */
    SIMPLETRANSFORMATION
}
