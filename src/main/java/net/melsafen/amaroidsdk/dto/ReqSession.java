/*
 * Holds one session report: the app's package name and version, three free tags, the device's
 * brand, model, screen layout, API level, density and two masks, a device identifier and an IMEI.
 * Every field is a String or a boxed number, so a field that is never set stays null rather than
 * 0. Each setter stores its argument without checks. No getters are declared, so the values can be
 * read from outside the class only by reflection, as a serializer that reads fields would do.
 */
package net.melsafen.amaroidsdk.dto;

/**
 * A session report: the app and what the platform says of the device.
 */
public class ReqSession {

    private String packageName;
    private String versionName;
    /**
     * A Long, so an int version code is widened when it is set.
     */
    private Long versionCode;
    private String tag;
    private String tag2;
    private String tag3;
    private String hostBrand;
    private String hostModel;
    private String hostLayout;
    private Integer hostApiLevel;
    private Integer hostDensity;
    private Long hostFeatureMask;
    private Long hostNativeMask;
    private String deviceIdent;
    private String imei;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public void setHostBrand(String hostBrand) {
        this.hostBrand = hostBrand;
    }

    public void setHostModel(String hostModel) {
        this.hostModel = hostModel;
    }

    public void setHostLayout(String hostLayout) {
        this.hostLayout = hostLayout;
    }

    public void setHostApiLevel(Integer hostApiLevel) {
        this.hostApiLevel = hostApiLevel;
    }

    public void setHostDensity(Integer hostDensity) {
        this.hostDensity = hostDensity;
    }

    public void setHostFeatureMask(Long hostFeatureMask) {
        this.hostFeatureMask = hostFeatureMask;
    }

    public void setHostNativeMask(Long hostNativeMask) {
        this.hostNativeMask = hostNativeMask;
    }

    public void setDeviceIdent(String deviceIdent) {
        this.deviceIdent = deviceIdent;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
