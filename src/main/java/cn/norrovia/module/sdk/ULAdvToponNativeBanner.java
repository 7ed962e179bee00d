/*
 * A native banner whose behaviour all comes from ULAdvToponNativeBase; this class only supplies
 * the banner type and a key such as "ULAdvToponNativeBanner_p1".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvCallbackHelper;

@SuppressWarnings("unused")
public class ULAdvToponNativeBanner extends ULAdvToponNativeBase {

    public ULAdvToponNativeBanner(String placementId) {
        super(placementId, AdvCallbackHelper.AdvType.banner.name(), String.format("%s%s%s",ULAdvToponNativeBanner.class.getSimpleName(),"_",placementId));
    }

}
