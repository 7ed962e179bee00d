/*
 * Native ad object of the interstitial type and style, whose ad key joins the class name, "_" and
 * advId, for example "ULAdvToponNativeInter_7".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvCallbackHelper;

public class ULAdvToponNativeInter extends ULAdvToponNativeBase {
    public ULAdvToponNativeInter(String advId) {
        super(advId, AdvCallbackHelper.AdvType.inter.name(),
            String.format("%s%s%s", ULAdvToponNativeInter.class.getSimpleName(), "_", advId));
        setAdvStyle(AdvCallbackHelper.AdvStyle.interstitial.name());
    }
}
