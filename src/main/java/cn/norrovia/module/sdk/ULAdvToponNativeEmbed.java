/*
 * Native ad object of the embed type and embedded style, whose ad key joins the class name, "_"
 * and advId, for example "ULAdvToponNativeEmbed_7".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvCallbackHelper;

public class ULAdvToponNativeEmbed extends ULAdvToponNativeBase {
    public ULAdvToponNativeEmbed(String advId) {
        super(advId, AdvCallbackHelper.AdvType.embed.name(), String.format("%s%s%s", ULAdvToponNativeEmbed.class.getSimpleName(), "_", advId));
        setAdvStyle(AdvCallbackHelper.AdvStyle.embedded.name());
    }
}
