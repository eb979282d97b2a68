/*
 * Declares three setup hooks: finding views, attaching their events and setting their values.
 */
package com.sellelix.Interface;

public abstract interface InitInterface
{
	public abstract void initFindViews();
	public abstract void initViewsEvent();
	public abstract void initViewsValue();
}
