/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.obvenex.share.activity;

public class SecondActivity {

}
