/*
 * Gives item count, string per index, and a maximum length.
 */
package com.calsavik.sx.adapter;

public interface WheelAdapter {

    public int getItemsCount();
    
    public String getItem(int index);
    
    public int getMaximumLength();
}
