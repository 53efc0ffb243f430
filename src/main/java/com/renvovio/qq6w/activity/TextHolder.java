package com.renvovio.qq6w.activity;

/**
 * Holds a text value and a flag.
 */

class TextHolder {
	//text value
	 int text; 
	//flag
	 boolean isSelected;
}
