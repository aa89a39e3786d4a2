/*
 * Maps each platform configuration key to its marker annotation type and to a parent key, forming
 * two trees rooted at WEB and MOBILE, whose parent is null. PageObjectFactory.create starts from
 * the key held by DriverManager and walks up through getParent until the page class carries that
 * key's getAnnotation type, so a class annotated only at a general level serves every more
 * specific key beneath it. getAnnotationName returns the annotation's simple name, which was
 * stored when the constant was built.
 */
package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.pageobjectmodel.configurations.Mobile;
import com.norvavo.auto.pageobjectmodel.configurations.MobileAndroid;
import com.norvavo.auto.pageobjectmodel.configurations.MobileAndroidPhone;
import com.norvavo.auto.pageobjectmodel.configurations.MobileAndroidSmallTablet;
import com.norvavo.auto.pageobjectmodel.configurations.MobileAndroidTablet;
import com.norvavo.auto.pageobjectmodel.configurations.MobileIOS;
import com.norvavo.auto.pageobjectmodel.configurations.MobileIOSPhone;
import com.norvavo.auto.pageobjectmodel.configurations.MobileIOSSmallTablet;
import com.norvavo.auto.pageobjectmodel.configurations.MobileIOSTablet;
import com.norvavo.auto.pageobjectmodel.configurations.Web;
import com.norvavo.auto.pageobjectmodel.configurations.WebAndroidPhone;
import com.norvavo.auto.pageobjectmodel.configurations.WebAndroidSmallTablet;
import com.norvavo.auto.pageobjectmodel.configurations.WebAndroidTablet;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktop;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktopChrome;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktopEdge;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktopFirefox;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktopIE;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktopSafari;
import com.norvavo.auto.pageobjectmodel.configurations.WebIOSPhone;
import com.norvavo.auto.pageobjectmodel.configurations.WebIOSSmallTablet;
import com.norvavo.auto.pageobjectmodel.configurations.WebIOSTablet;
import com.norvavo.auto.pageobjectmodel.configurations.WebMobile;
import com.norvavo.auto.pageobjectmodel.configurations.WebMobilePhone;
import com.norvavo.auto.pageobjectmodel.configurations.WebMobileSmallTablet;
import com.norvavo.auto.pageobjectmodel.configurations.WebMobileTablet;

import java.lang.annotation.Annotation;

/**
 * Each constant's first constructor argument must be an earlier constant or null, because enum
 * constants are initialized in declaration order and a later one would still be null here.
 */
public enum ConfigFactoryEnum {
    // Web Annotations
    WEB(null, Web.class.getSimpleName()),
    /**
     * Desktop browser keys fall back through WEBDESKTOP, so WEBDESKTOPFIREFOX resolves in the
     * order WEBDESKTOPFIREFOX, WEBDESKTOP, WEB, then null.
     */
    WEBDESKTOP(WEB, WebDesktop.class.getSimpleName()),
    WEBDESKTOPFIREFOX(WEBDESKTOP, WebDesktopFirefox.class.getSimpleName()),
    WEBDESKTOPIE(WEBDESKTOP, WebDesktopIE.class.getSimpleName()),
    WEBDESKTOPSAFARI(WEBDESKTOP, WebDesktopSafari.class.getSimpleName()),
    WEBDESKTOPCHROME(WEBDESKTOP, WebDesktopChrome.class.getSimpleName()),
    WEBDESKTOPEDGE(WEBDESKTOP, WebDesktopEdge.class.getSimpleName()),
    WEBMOBILE(WEB, WebMobile.class.getSimpleName()),
    WEBMOBILEPHONE(WEBMOBILE, WebMobilePhone.class.getSimpleName()),
    /**
     * Phone keys climb through the phone level before the generic mobile level, so WEBIOSPHONE
     * tries WEBIOSPHONE, WEBMOBILEPHONE, WEBMOBILE and then WEB.
     */
    WEBIOSPHONE(WEBMOBILEPHONE, WebIOSPhone.class.getSimpleName()),
    WEBANDROIDPHONE(WEBMOBILEPHONE, WebAndroidPhone.class.getSimpleName()),
    WEBMOBILETABLET(WEBMOBILE, WebMobileTablet.class.getSimpleName()),
    WEBIOSTABLET(WEBMOBILETABLET, WebIOSTablet.class.getSimpleName()),
    WEBANDROIDTABLET(WEBMOBILETABLET, WebAndroidTablet.class.getSimpleName()),
    WEBMOBILESMALLTABLET(WEBMOBILE, WebMobileSmallTablet.class.getSimpleName()),
    WEBIOSSMALLTABLET(WEBMOBILESMALLTABLET, WebIOSSmallTablet.class.getSimpleName()),
    WEBANDROIDSMALLTABLET(WEBMOBILESMALLTABLET, WebAndroidSmallTablet.class.getSimpleName()),

    // Mobile Annotations
    MOBILE(null, Mobile.class.getSimpleName()),
    /**
     * Native mobile keys group by operating system first, so MOBILEANDROIDPHONE tries
     * MOBILEANDROIDPHONE, MOBILEANDROID and then MOBILE, and never reaches any WEB key.
     */
    MOBILEANDROID(MOBILE, MobileAndroid.class.getSimpleName()),
    MOBILEANDROIDPHONE(MOBILEANDROID, MobileAndroidPhone.class.getSimpleName()),
    MOBILEANDROIDTABLET(MOBILEANDROID, MobileAndroidTablet.class.getSimpleName()),
    /**
     * This name is written as a literal instead of being read from the class, so renaming the
     * annotation type would not update it.
     */
    MOBILEANDROIDSMALLTABLET(MOBILEANDROID, "MobileAndroidSmallTablet"),
    MOBILEIOS(MOBILE, MobileIOS.class.getSimpleName()),
    MOBILEIOSPHONE(MOBILEIOS, MobileIOSPhone.class.getSimpleName()),
    MOBILEIOSTABLET(MOBILEIOS, MobileIOSTablet.class.getSimpleName()),
    MOBILEIOSSMALLTABLET(MOBILEIOS, MobileIOSSmallTablet.class.getSimpleName());

    /**
     * Null only for the two roots, which is what ends an upward search.
     */
    private ConfigFactoryEnum parent;
    /**
     * Read only by getAnnotationName and by the error message in getAnnotation.
     */
    private String locatorAnnotation;

    ConfigFactoryEnum(ConfigFactoryEnum parent, String locatorAnnotation) {
        this.parent = parent;
        this.locatorAnnotation = locatorAnnotation;
    }

    public ConfigFactoryEnum getParent() {
        return parent;
    }

    public String getAnnotationName() {
        return locatorAnnotation;
    }

    /**
     * Returns the annotation class for this constant through the switch below, which has one case
     * per constant. A new constant needs both a constructor entry above and a case here.
     */
    public Class<? extends Annotation> getAnnotation() {
        switch (this) {
            // Web Annotations
            case WEB:
                return Web.class;
            case WEBDESKTOP:
                return WebDesktop.class;
            case WEBDESKTOPFIREFOX:
                return WebDesktopFirefox.class;
            case WEBDESKTOPIE:
                return WebDesktopIE.class;
            case WEBDESKTOPSAFARI:
                return WebDesktopSafari.class;
            case WEBDESKTOPCHROME:
                return WebDesktopChrome.class;
            case WEBDESKTOPEDGE:
                return WebDesktopEdge.class;
            case WEBMOBILE:
                return WebMobile.class;
            case WEBMOBILEPHONE:
                return WebMobilePhone.class;
            case WEBIOSPHONE:
                return WebIOSPhone.class;
            case WEBANDROIDPHONE:
                return WebAndroidPhone.class;
            case WEBMOBILETABLET:
                return WebMobileTablet.class;
            case WEBIOSTABLET:
                return WebIOSTablet.class;
            case WEBANDROIDTABLET:
                return WebAndroidTablet.class;
            case WEBMOBILESMALLTABLET:
                return WebMobileSmallTablet.class;
            case WEBIOSSMALLTABLET:
                return WebIOSSmallTablet.class;
            case WEBANDROIDSMALLTABLET:
                return WebAndroidSmallTablet.class;

            // Mobile Annotations
            case MOBILE:
                return Mobile.class;
            case MOBILEANDROID:
                return MobileAndroid.class;
            case MOBILEANDROIDPHONE:
                return MobileAndroidPhone.class;
            case MOBILEANDROIDTABLET:
                return MobileAndroidTablet.class;
            case MOBILEANDROIDSMALLTABLET:
                return MobileAndroidSmallTablet.class;
            case MOBILEIOS:
                return MobileIOS.class;
            case MOBILEIOSPHONE:
                return MobileIOSPhone.class;
            case MOBILEIOSTABLET:
                return MobileIOSTablet.class;
            case MOBILEIOSSMALLTABLET:
                return MobileIOSSmallTablet.class;
            // Reached only by a constant that has no case, and the message then names that
            // constant's annotation.
            default:
                throw new RuntimeException(String.format("Could not find annotation [%s].", locatorAnnotation));
        }
    }
}
