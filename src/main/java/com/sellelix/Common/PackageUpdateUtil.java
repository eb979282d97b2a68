/*
 * Runs a signature check for a product. Each entry in PageData.mAllUpdateData whose package name
 * equals the product's is checked, which can be several. Only when none match is a new ManagerData
 * built from the product and checked instead.
 */
package com.sellelix.Common;

import android.content.Context;

import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;

public class PackageUpdateUtil {

	
	/**
	 * 提取更新中的同一个包进行签名检查<br>
	 */
	public static void checkSign(Context con,ProductData pData) {
		boolean isInclude = false;
		//提取要签名检查的包
		for(int index=0;index<PageData.mAllUpdateData.size();index++){
			ManagerData dataManager = PageData.mAllUpdateData.get(index);
			System.out.println("============================");
			if(pData.strPackageName.equals(dataManager.strPackageName)){
				isInclude = true;
				ManagerUtil.checkAppSign(dataManager, null);
			}
		}
		//构建相应的对象进行签名检查
		if(!isInclude){
			ManagerData md = ManagerUtil.getManagerData(pData);
			ManagerUtil.checkAppSign(md, null);
		}
	}
	
}
