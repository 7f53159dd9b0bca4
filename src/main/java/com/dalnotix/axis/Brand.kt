package com.dalnotix.axis

/**
 * The site's brand: colours as six-digit hex strings, and their parsed values (set by AxisManager).
 */
class Brand(info: Site.BrandInfo?) {
    @JvmField var appName: String? = info?.appName
    @JvmField var logoUrl: String? = info?.logoUrl
    @JvmField var titleColor: String? = info?.titleColor
    @JvmField var accentColor: String? = info?.accentColor
    @JvmField var backgroundColor: String? = info?.backgroundColor
    @JvmField var darkColor: String? = info?.darkColor
    @JvmField var titleColorInt: Int = 0
    @JvmField var accentColorInt: Int = 0
    @JvmField var backgroundColorInt: Int = 0
    @JvmField var darkColorInt: Int = 0
}
