/*
 * Sorts DownListData entries by name in place with Chinese collation; the insertion sort shifts
 * entries one slot right until the current one fits.
 */
package com.sellelix.common;

import com.sellelix.Data.DownListData;

import java.text.Collator;
import java.util.List;
import java.util.Locale;

/*
 * 按名称排序 (download and installed lists of the manager tab)
 */
public class CollatorUtil {

	/**
	 * Insertion sort of the list in place by rname, in Chinese collation order; "asc" sorts
	 * ascending, anything else descending. A missing name sorts as "".
	 */
	public static void insertSort(List<DownListData> list, String order) {
		Collator collator = Collator.getInstance(Locale.CHINA);
		boolean asc = "asc".equals(order);
		for (int i = 1; i < list.size(); i++) {
			DownListData data = list.get(i);
			int j = i - 1;
			while (j >= 0) {
				int c = collator.compare(name(list.get(j)), name(data));
				// Breaking on equal keeps entries with the same name in their first order.
				// Ascending on ["b","a"]: "b" against "a" gives c > 0, so "b" shifts to index 1
				// and "a" lands at 0.
				if (asc ? c <= 0 : c >= 0)
					break;
				list.set(j + 1, list.get(j));
				j--;
			}
			list.set(j + 1, data);
		}
	}

	private static String name(DownListData data) {
		return data.rname == null ? "" : data.rname;
	}
}
