/*
 * Notification id and text; toStr gives "id|text", e.g. "5|hi".
 */
package com.tortara.platform;

// 通知儲存的資料
class SNotifiSaveItem  {
	 int nid;
	 String snotitext;
	 
	 String toStr()
	 {
		 return String.format("%d|%s", nid, snotitext);
	 }
}
