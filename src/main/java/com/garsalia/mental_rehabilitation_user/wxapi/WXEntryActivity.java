/*
 * Empty class, with no fields or methods of its own.
 */
package com.garsalia.mental_rehabilitation_user.wxapi;

public class WXEntryActivity {}
