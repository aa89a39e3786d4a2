/*
 * Resolves the Selenium locators for a page-object method from per-platform annotations placed on
 * that method. Each public getter reads the call stack to learn which method and class called it,
 * then hands off to fetchLocator. fetchLocator finds that method by name in the class or one of
 * its superclasses and reads the annotation that matches the factory config key from
 * DriverManager. When the annotation is missing or yields nothing, it climbs to the key's parent.
 * processAnnotation and splitLocatorStringtoList turn each non-blank attribute into By objects in
 * the shared locators list, which is returned wrapped in an ElementLocator. The getters must be
 * called directly from the annotated method, and because every call overwrites the instance
 * fields, one instance serves one lookup at a time.
 */
package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.data.enums.FindBy;
import com.norvavo.auto.pageobjectmodel.annotation.MobileAndroidLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileAndroidPhoneLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileAndroidSmallTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileAndroidTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileIOSLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileIOSPhoneLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileIOSSmallTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileIOSTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.MobileLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebAndroidPhoneLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebAndroidSmallTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebAndroidTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopChromeLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopEdgeLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopFirefoxLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopIELocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopSafariLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebIOSPhoneLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebIOSSmallTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebIOSTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebMobileLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebMobilePhoneLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebMobileSmallTabletLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebMobileTabletLocators;
import com.norvavo.auto.pageobjectmodel.by.ByExtended;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.util.driverManager.DriverManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;

/**
 * The LocatorFactory looks at the specific annotation used for the specific platform/step and gets the proper locator
 * for the current factory config, walking up the config parents when no matching annotation is found.
 */
public class LocatorFactory {

    /**
     * One logger shared by all instances. Fallbacks to parent config keys are reported only at
     * debug level, so they stay invisible unless debug output is enabled for this class.
     */
    private static Logger logger =
            LogManager.getLogger(LocatorFactory.class);

    /**
     * Working list for a single lookup. fetchLocator replaces it with a fresh list, and
     * processAnnotation appends to it. Its size after each switch pass is the only signal that a
     * key produced locators.
     */
    private List<By> locators;

    /**
     * Name of the page-object method that called a getter. fetchLocator uses this field, not its
     * description parameter, to find the method. It also appears in the exception and debug
     * messages.
     */
    private String methodName;
    /**
     * Class where the method search starts, set from the caller's stack frame. After fetchLocator
     * it holds the class that declares the method, or null if the superclass walk ran out.
     */
    Class clazz = null;

    /**
     * public getter returning an element locator exclusively.
     *
     * @return ElementLocator object
     */
    public ElementLocator getLocator() {
        // On the usual JVM stack layout, index 0 is getStackTrace itself, 1 is this getter and 2
        // is the page-object method that called it. A helper method placed between the page object
        // and this call would shift the index, so the wrong method would be looked up.
        methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        try {
            // Loads the caller's class by its binary name so the annotated method can be found on
            // it. fetchLocator recomputes the same class from its own stack, so this value matters
            // only if that second lookup fails.
            clazz = Class.forName(Thread.currentThread().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            // Only the method name is carried into the message; the ClassNotFoundException is not
            // attached as the cause.
            throw new RuntimeException("Problem occured fetching locator for " + methodName);
        }
        // With no description supplied, the caller's method name also becomes the ElementLocator
        // description. No sizzle or insert value is applied.
        return fetchLocator(methodName, null, null);

    }
    /**
     * getter that accepts a description for the locator and passes it to the ElementLocator.
     * This is purely for logging/debug purposes.
     *
     * @param description summary of locator and step.
     * @return ElementLocator object
     */
    public ElementLocator getLocator(String description) {
        // Same stack capture as getLocator(). The text passed in changes only the label stored in
        // the ElementLocator, never which method or annotation is read.
        methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        try {
            clazz = Class.forName(Thread.currentThread().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Problem occured fetching locator for " + methodName);
        }
        // Lookup still uses the methodName field set just above; description goes straight through
        // to the ElementLocator constructor.
        return fetchLocator(description, null, null);
    }
    /**
     * getter that appends a sizzle string to the first locator value and turns it into a JQuery locator.
     *
     * @param insert not used
     * @param sizzle String used to add on to the JQuery locator
     * @return ElementLocator object
     */
    public ElementLocator getLocator(boolean insert, String sizzle) {
        // The boolean parameter is never read here. It only makes this signature differ from
        // getLocator(String), so passing a sizzle string selects this overload.
        methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        try {
            clazz = Class.forName(Thread.currentThread().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Problem occured fetching locator for " + methodName);
        }
        // sizzle is not applied per annotation attribute. fetchLocator adds it once, after the
        // walk, to the first locator found.
        return fetchLocator(methodName, sizzle, null);
    }
    /**
     * getter that formats the given value into the annotated locator strings.
     *
     * @param value user set properties to be inserted into locator.
     *
     * @return ElementLocator object
     */
    public ElementLocator getLocatorWithInsert(String value) {
        // Same caller capture as the other getters, so the insert value applies to the calling
        // method's annotation.
        methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        try {
            clazz = Class.forName(Thread.currentThread().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Problem occured fetching locator for " + methodName);
        }
        // The value goes into every non-blank attribute of the chosen annotation through
        // String.format, so each attribute that should receive it needs a placeholder.
        return fetchLocator(methodName, null, value);
    }

    /**
     * Builds the ElementLocator for methodName under the current factory config. It depends on the
     * getter having set methodName just before, and it must itself be called from a getter so that
     * stack index 2 is the page object.
     */
    private ElementLocator fetchLocator(String description, String sizzle, String insertValue) {
        // A new list per call means locators from an earlier lookup on this instance never leak
        // into this one.
        locators = new ArrayList<>();
        Method method = null;
        // Captured before the walk starts changing the key. Only the MOBILE failure message reads
        // it, so that message names the key the run was configured with.
        final ConfigFactoryEnum originalConfig = DriverManager.getFactoryConfigKey();

        try {
            // In an Exception's stack, index 0 is fetchLocator, 1 is the public getter and 2 is
            // its caller. This resolves the same class the getter already stored in clazz.
            clazz = Class.forName(new Exception().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            // On failure clazz keeps the value the getter assigned, so the method search below
            // still starts from the caller's class.
            logger.error(String.format("Class [%s] not found when trying to get locator.", new Exception().getStackTrace()[1].getClassName()), e);
        }

        // Climbs the class hierarchy because getMethodInClass sees only methods declared directly
        // on one class. A page-object method inherited from a base page is found on that base
        // class.
        while (clazz != null) {
            method = getMethodInClass(clazz, methodName);
            if (method != null) {
                break;
            } else {
                // Object's superclass is null, so a name found nowhere ends the loop with method
                // still null. The annotated method must therefore be declared somewhere in the
                // caller's hierarchy.
                clazz = clazz.getSuperclass();
            }
        }

        // Read a second time into a local that the walk below overwrites step by step, while
        // originalConfig keeps the starting value.
        ConfigFactoryEnum factoryConfigKey = DriverManager.getFactoryConfigKey();

        Annotation annotation = null;

        // The loop ends in one of three ways: a pass yields locators, getParent() returns null, or
        // the WEB or MOBILE case throws. Each pass examines exactly one key.
        while (factoryConfigKey != null) {
            // Snapshot of the key before the switch. The check after the switch compares against
            // it to tell whether a case already moved to the parent.
            ConfigFactoryEnum searchedKey = factoryConfigKey;
            // Every case ends in break or throw on both branches, so no case falls into the next.
            // Each break leaves this switch but not the while loop.
            switch (factoryConfigKey) {
                // Unlike the device-specific keys, WEB never moves on to a parent when its
                // annotation is missing. A method looked up under WEB must carry @WebLocators or
                // the lookup stops with the exception below.
                case WEB://web
                    //look only for web locators
                    if (method.isAnnotationPresent(WebLocators.class)) {
                        annotation = method.getAnnotation(WebLocators.class);
                        WebLocators anno = (WebLocators) annotation;
                        // All annotation types are read in the same fixed attribute order,
                        // accessibility id first and class name last. For example,
                        // @WebLocators(xpath = "//form//button", id = "login") yields the id
                        // locator first and the xpath locator second, whatever order the
                        // attributes are written in.
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        // Leaves the switch with a non-empty list when any attribute was
                        // non-blank. The post-switch check then sets the key to null and the walk
                        // ends.
                        break;
                    } else {
                        // This message names factoryConfigKey, the key being searched now, while
                        // the MOBILE branch reports originalConfig instead.
                        throw new RuntimeException(String.format("Searched for annotation corresponding to %s in method %s. " +
                                "In base locator annotation, please add the appropriate annotation to the method.", factoryConfigKey, methodName));
                    }
                // For WEBDESKTOP and each device-specific key below, a missing annotation is not
                // an error. The key is replaced with its parent, and the next loop pass jumps
                // straight to that parent's case.
                case WEBDESKTOP://Web Desktop
                    if (method.isAnnotationPresent(WebDesktopLocators.class)) {
                        // getAnnotation returns the instance whose presence was just confirmed, so
                        // the cast on the next line always matches its type.
                        annotation = method.getAnnotation(WebDesktopLocators.class);
                        WebDesktopLocators anno = (WebDesktopLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        // The first message names the key that was searched, and the second names
                        // the key after the step. Together they trace the fallback path through
                        // the parents.
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        // Reassigning here also makes the key differ from searchedKey, so the
                        // check after the switch does not step to the parent a second time in this
                        // pass.
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        // Exits the switch with locators still empty. The while condition then
                        // tests the parent key, and the next pass searches that parent's
                        // annotation.
                        break;
                    }
                // Each desktop browser key reads only its own annotation type. Under
                // WEBDESKTOPFIREFOX, a method carrying only @WebDesktopChromeLocators contributes
                // nothing here, and the search moves on to getParent() of WEBDESKTOPFIREFOX.
                case WEBDESKTOPFIREFOX://Web Desktop Firefox
                    if (method.isAnnotationPresent(WebDesktopFirefoxLocators.class)) {
                        annotation = method.getAnnotation(WebDesktopFirefoxLocators.class);
                        WebDesktopFirefoxLocators anno = (WebDesktopFirefoxLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // If @WebDesktopIELocators exists but every attribute is blank, this branch still
                // ends in break with an empty list. The post-switch check sees the key unchanged
                // and moves to the parent, so a blank annotation behaves like a missing one.
                case WEBDESKTOPIE://Web Desktop IE
                    if (method.isAnnotationPresent(WebDesktopIELocators.class)) {
                        annotation = method.getAnnotation(WebDesktopIELocators.class);
                        WebDesktopIELocators anno = (WebDesktopIELocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // The order of case labels does not affect matching. Control jumps straight to the
                // label equal to factoryConfigKey, so WEBDESKTOPSAFARI is reached directly whether
                // it is the starting key or a parent.
                case WEBDESKTOPSAFARI://Web Desktop Safari
                    if (method.isAnnotationPresent(WebDesktopSafariLocators.class)) {
                        annotation = method.getAnnotation(WebDesktopSafariLocators.class);
                        WebDesktopSafariLocators anno = (WebDesktopSafariLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Worked case: @WebDesktopChromeLocators(css = "#save | button.save") under
                // WEBDESKTOPCHROME splits into two CSS locators, "#save" then "button.save". The
                // list size becomes 2, the key is set to null, and both locators reach the
                // ElementLocator in that order.
                case WEBDESKTOPCHROME://Web Desktop Chrome
                    if (method.isAnnotationPresent(WebDesktopChromeLocators.class)) {
                        annotation = method.getAnnotation(WebDesktopChromeLocators.class);
                        WebDesktopChromeLocators anno = (WebDesktopChromeLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // A present annotation with even one non-blank attribute stops the walk at
                // WEBDESKTOPEDGE. Locators are never merged across levels, so a parent's
                // annotation is ignored once this one yields anything.
                case WEBDESKTOPEDGE://Web Desktop Edge
                    if (method.isAnnotationPresent(WebDesktopEdgeLocators.class)) {
                        annotation = method.getAnnotation(WebDesktopEdgeLocators.class);
                        WebDesktopEdgeLocators anno = (WebDesktopEdgeLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // WEBMOBILE falls back to its parent like the device keys. Among all cases in this
                // switch, only WEB and MOBILE end the search with an exception.
                case WEBMOBILE://Web Mobile
                    if (method.isAnnotationPresent(WebMobileLocators.class)) {
                        annotation = method.getAnnotation(WebMobileLocators.class);
                        WebMobileLocators anno = (WebMobileLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Sibling keys do not share annotations. Under WEBMOBILEPHONE, a method that
                // carries only @WebIOSPhoneLocators gets nothing from this case and continues with
                // getParent() of WEBMOBILEPHONE.
                case WEBMOBILEPHONE://web mobile phone
                    if (method.isAnnotationPresent(WebMobilePhoneLocators.class)) {
                        annotation = method.getAnnotation(WebMobilePhoneLocators.class);
                        WebMobilePhoneLocators anno = (WebMobilePhoneLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // No strategy is filtered by platform. If @WebIOSPhoneLocators sets uiAutomator as
                // well as css, both are converted and both end up in the list for WEBIOSPHONE.
                case WEBIOSPHONE://web ios phone
                    if (method.isAnnotationPresent(WebIOSPhoneLocators.class)) {
                        annotation = method.getAnnotation(WebIOSPhoneLocators.class);
                        WebIOSPhoneLocators anno = (WebIOSPhoneLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Every processAnnotation call in a case receives the same insertValue. A value
                // given to getLocatorWithInsert therefore lands in each non-blank attribute of
                // @WebAndroidPhoneLocators that has a placeholder.
                case WEBANDROIDPHONE://web android phone
                    if (method.isAnnotationPresent(WebAndroidPhoneLocators.class)) {
                        annotation = method.getAnnotation(WebAndroidPhoneLocators.class);
                        WebAndroidPhoneLocators anno = (WebAndroidPhoneLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // A lookup under WEBMOBILETABLET that finds nothing visits one case per ancestor,
                // one per loop pass. It continues until an annotation yields locators, a WEB or
                // MOBILE case throws, or getParent() returns null.
                case WEBMOBILETABLET://web mobile tablet
                    if (method.isAnnotationPresent(WebMobileTabletLocators.class)) {
                        annotation = method.getAnnotation(WebMobileTabletLocators.class);
                        WebMobileTabletLocators anno = (WebMobileTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Each anno is declared inside its if block, so every case can reuse the name with
                // its own annotation type without clashing in the single switch body.
                case WEBIOSTABLET://web ios tablet
                    if (method.isAnnotationPresent(WebIOSTabletLocators.class)) {
                        annotation = method.getAnnotation(WebIOSTabletLocators.class);
                        WebIOSTabletLocators anno = (WebIOSTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Worked case: getLocatorWithInsert("3") on a method with
                // @WebAndroidTabletLocators(xpath = "//tr[%s]") formats the attribute to "//tr[3]"
                // and produces one xpath locator for WEBANDROIDTABLET.
                case WEBANDROIDTABLET://web android tablet
                    if (method.isAnnotationPresent(WebAndroidTabletLocators.class)) {
                        annotation = method.getAnnotation(WebAndroidTabletLocators.class);
                        WebAndroidTabletLocators anno = (WebAndroidTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // When @WebMobileSmallTabletLocators is absent, the walk continues with whatever
                // getParent() returns for this key. This switch does not itself link small-tablet
                // keys to tablet or phone keys.
                case WEBMOBILESMALLTABLET://web mobile small tablet
                    if (method.isAnnotationPresent(WebMobileSmallTabletLocators.class)) {
                        annotation = method.getAnnotation(WebMobileSmallTabletLocators.class);
                        WebMobileSmallTabletLocators anno = (WebMobileSmallTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Only isAnnotationPresent decides the branch, so an all-blank
                // @WebIOSSmallTabletLocators counts as present. Its fallback happens through the
                // post-switch check, not through the else branch.
                case WEBIOSSMALLTABLET://web ios small tablet
                    if (method.isAnnotationPresent(WebIOSSmallTabletLocators.class)) {
                        annotation = method.getAnnotation(WebIOSSmallTabletLocators.class);
                        WebIOSSmallTabletLocators anno = (WebIOSSmallTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // A blank string marks an unused attribute. processAnnotation trims and skips
                // blanks, so @WebAndroidSmallTabletLocators needs to set only the strategies it
                // uses.
                case WEBANDROIDSMALLTABLET://web android small tablet
                    if (method.isAnnotationPresent(WebAndroidSmallTabletLocators.class)) {
                        annotation = method.getAnnotation(WebAndroidSmallTabletLocators.class);
                        WebAndroidSmallTabletLocators anno = (WebAndroidSmallTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // MOBILE mirrors WEB on the native side. Without @MobileLocators the lookup ends
                // with an exception instead of climbing further.
                case MOBILE://mobile
                    if (method.isAnnotationPresent(MobileLocators.class)) {
                        annotation = method.getAnnotation(MobileLocators.class);
                        MobileLocators anno = (MobileLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        // The message names originalConfig, the key read when the lookup began. A
                        // search that started at a device-specific key and reached MOBILE
                        // therefore reports the starting key, not MOBILE.
                        throw new RuntimeException(String.format("No matching config found for locator using [%s]. Please review annotation.", originalConfig.name()));
                    }
                // MOBILEANDROID reads @MobileAndroidLocators and, when it is absent, moves to
                // getParent(). Whether that ends in the MOBILE exception depends on the parent
                // chain, not on this case.
                case MOBILEANDROID://mobile android
                    if (method.isAnnotationPresent(MobileAndroidLocators.class)) {
                        annotation = method.getAnnotation(MobileAndroidLocators.class);
                        MobileAndroidLocators anno = (MobileAndroidLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Worked case: @MobileAndroidPhoneLocators(id = "btn_ok|x") yields only the id
                // "btn_ok". After a pipe split, one-character pieces such as "x" are dropped.
                case MOBILEANDROIDPHONE://mobile android phone
                    if (method.isAnnotationPresent(MobileAndroidPhoneLocators.class)) {
                        annotation = method.getAnnotation(MobileAndroidPhoneLocators.class);
                        MobileAndroidPhoneLocators anno = (MobileAndroidPhoneLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // The walk follows getParent() only. The annotations a tablet run can fall back to
                // are therefore fixed by the parent chain of MOBILEANDROIDTABLET, not by anything
                // in this switch.
                case MOBILEANDROIDTABLET://mobile android tablet
                    if (method.isAnnotationPresent(MobileAndroidTabletLocators.class)) {
                        annotation = method.getAnnotation(MobileAndroidTabletLocators.class);
                        MobileAndroidTabletLocators anno = (MobileAndroidTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // For MOBILEANDROIDSMALLTABLET, uiAutomator, xpath and the iOS attributes are all
                // read. Their order in the list follows the processAnnotation calls, not the order
                // written in the annotation.
                case MOBILEANDROIDSMALLTABLET://mobile android small tablet
                    if (method.isAnnotationPresent(MobileAndroidSmallTabletLocators.class)) {
                        annotation = method.getAnnotation(MobileAndroidSmallTabletLocators.class);
                        MobileAndroidSmallTabletLocators anno = (MobileAndroidSmallTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // A hit on @MobileIOSLocators stops the walk under MOBILEIOS before any parent
                // annotation is examined.
                case MOBILEIOS://mobile ios
                    if (method.isAnnotationPresent(MobileIOSLocators.class)) {
                        annotation = method.getAnnotation(MobileIOSLocators.class);
                        MobileIOSLocators anno = (MobileIOSLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Worked case: @MobileIOSPhoneLocators(accessibilityId = "Done", iosNSPredicate =
                // "label == 'Done'") gives the accessibility-id locator first and the predicate
                // locator second. A sizzle call would therefore rewrite the accessibility-id one.
                case MOBILEIOSPHONE://mobile ios phone
                    if (method.isAnnotationPresent(MobileIOSPhoneLocators.class)) {
                        annotation = method.getAnnotation(MobileIOSPhoneLocators.class);
                        MobileIOSPhoneLocators anno = (MobileIOSPhoneLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // If processAnnotation catches a NullPointerException for one strategy, it logs it
                // and skips only that strategy. The remaining calls in the block still run and can
                // still fill the list.
                case MOBILEIOSTABLET://mobile ios tablet
                    if (method.isAnnotationPresent(MobileIOSTabletLocators.class)) {
                        annotation = method.getAnnotation(MobileIOSTabletLocators.class);
                        MobileIOSTabletLocators anno = (MobileIOSTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // Only NullPointerException is caught in processAnnotation. An
                // IllegalFormatException from a bad placeholder during getLocatorWithInsert ends
                // the whole lookup, for this key as for every other.
                case MOBILEIOSSMALLTABLET://mobile ios small tablet
                    if (method.isAnnotationPresent(MobileIOSSmallTabletLocators.class)) {
                        annotation = method.getAnnotation(MobileIOSSmallTabletLocators.class);
                        MobileIOSSmallTabletLocators anno = (MobileIOSSmallTabletLocators) annotation;
                        processAnnotation(anno.accessibilityId(), FindBy.ACCESSIBILITYID, insertValue);
                        processAnnotation(anno.id(), FindBy.ID, insertValue);
                        processAnnotation(anno.css(), FindBy.CSS, insertValue);
                        processAnnotation(anno.xpath(), FindBy.XPATH, insertValue);
                        processAnnotation(anno.jQuery(), FindBy.JQUERY, insertValue);
                        processAnnotation(anno.javaScript(), FindBy.JAVASCRIPT, insertValue);
                        processAnnotation(anno.name(), FindBy.NAME, insertValue);
                        processAnnotation(anno.uiAutomator(), FindBy.UIAUTOMATOR, insertValue);
                        processAnnotation(anno.iosClassChain(), FindBy.IOSCLASSCHAIN, insertValue);
                        processAnnotation(anno.iosNSPredicate(), FindBy.IOSNSPREDICATE, insertValue);
                        processAnnotation(anno.iosUiAutomation(), FindBy.IOSUIAUTOMATION, insertValue);
                        processAnnotation(anno.linkText(), FindBy.LINKTEXT, insertValue);
                        processAnnotation(anno.tagName(), FindBy.TAGNAME, insertValue);
                        processAnnotation(anno.className(), FindBy.CLASSNAME, insertValue);
                        break;
                    } else {
                        logger.debug(String.format("Searched for annotation corresponding to %s in method %s.  Not found, moving to next config parent.",
                                factoryConfigKey, methodName));
                        factoryConfigKey = factoryConfigKey.getParent();
                        logger.debug("Factory config key now set to " + factoryConfigKey.name());
                        break;
                    }
                // A key with no case here leaves both the key and the locator list unchanged; the
                // check below then moves the key to its parent.
                default:
                    break;
            }
            //locators found, stop walking up the config parents
            if (locators.size() > 0) {
                // Setting the key to null is the only successful exit. The list is never cleared
                // inside the loop, so whatever the first productive key added is final.
                factoryConfigKey = null;
            } else if (factoryConfigKey == searchedKey) {
                // An annotation with only blank attributes, or a key without a case, yields no
                // locators: the walk goes on with the parent.
                factoryConfigKey = factoryConfigKey.getParent();
            }
        }

        // Copies the list into an array in insertion order. If the walk ended without any
        // locators, the array is empty and ElementLocator receives zero entries.
        By[] locs = new By[locators.size()];
        int pos = 0;
        for (By locator : locators) {
            locs[pos] = locator;
            pos++;
        }
        // sizzle needs at least one locator: locs[0] exists only when the walk found something. It
        // is the first entry in processAnnotation order, such as an id ahead of an xpath.
        if (sizzle != null) {
            // Whatever strategy the first locator used, it is replaced by a JQuery locator built
            // from its value plus the sizzle text. If getLocatorValue returns "ul.menu li" and
            // sizzle is ":visible", the new locator targets "ul.menu li:visible". The other
            // entries are unchanged.
            locs[0] = ByExtended.JQuery(ElementLocator.getLocatorValue(locs[0]) + sizzle);
        }
        // The description is the caller's method name for the no-argument, sizzle and insert
        // getters, and the caller's own text for getLocator(String).
        return new ElementLocator(locs, description);
    }

    /**
     * Converts one attribute string into By objects of a single strategy and appends them to the
     * shared locators field. It returns nothing, so fetchLocator can detect a hit only through the
     * list size.
     */
    private void processAnnotation(String locatorString, FindBy strategy, String insertValue) {
        // Trimming first makes whitespace-only attributes count as blank. It happens before
        // formatting, so spaces inside an inserted value are kept.
        locatorString = locatorString.trim();
        if (insertValue != null) {
            // The attribute is the format string and insertValue its single argument. One %s is
            // filled, and %1$s can repeat the value. A second plain %s throws
            // MissingFormatArgumentException, and a literal percent sign must be written %%. A
            // format without placeholders is returned unchanged.
            locatorString = String.format(locatorString, insertValue);
        }
        // Checked after formatting, so an attribute that formats to nothing adds no locator and
        // the list stays as it was.
        if (locatorString.length() > 0) {
            try {
                // The standard strategies map to Selenium's By factory methods; the remaining ones
                // go through ByExtended.
                switch (strategy) {
                    case ACCESSIBILITYID:
                        // Every case has the same shape: split on pipes, build one By per piece
                        // with the strategy's factory, and append them in order. For example,
                        // "a11y_ok|a11y_done" adds two accessibility-id locators.
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::AccessibilityId).collect(Collectors.toList()));
                        break;
                    case ID:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::id).collect(Collectors.toList()));
                        break;
                    case CSS:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::cssSelector).collect(Collectors.toList()));
                        break;
                    case XPATH:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::xpath).collect(Collectors.toList()));
                        break;
                    case JQUERY:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::JQuery).collect(Collectors.toList()));
                        break;
                    case JAVASCRIPT:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::JavaScript).collect(Collectors.toList()));
                        break;
                    case NAME:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::name).collect(Collectors.toList()));
                        break;
                    case UIAUTOMATOR:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::UIAutomator).collect(Collectors.toList()));
                        break;
                    case IOSCLASSCHAIN:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::IOSClassChain).collect(Collectors.toList()));
                        break;
                    case IOSNSPREDICATE:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::IOSNSPredicate).collect(Collectors.toList()));
                        break;
                    case IOSUIAUTOMATION:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(ByExtended::IOSUIAutomation).collect(Collectors.toList()));
                        break;
                    case LINKTEXT:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::linkText).collect(Collectors.toList()));
                        break;
                    case TAGNAME:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::tagName).collect(Collectors.toList()));
                        break;
                    case CLASSNAME:
                        locators.addAll(splitLocatorStringtoList(locatorString).stream()
                                .map(By::className).collect(Collectors.toList()));
                        break;
                    default:
                        break;
                }
            } catch (NullPointerException e) {
                // Only the failing strategy is skipped. Locators that other strategies already
                // added stay in the list, and the lookup continues.
                logger.error("Locator for " + strategy.name() + " wasn't in annotation.  Moving on ...", e);
            }
        }
    }

    /**
     * Splits a pipe-separated list of alternatives into trimmed pieces. It never returns an empty
     * list, because the unsplit branch always adds the whole string.
     */
    private List<String> splitLocatorStringtoList(String locatorString) {
        List<String> locatorList = new ArrayList<>();
        // Without a pipe, the whole trimmed string is kept even if it is a single character, so a
        // tag name like "a" works only when it stands alone.
        if (locatorString.contains("|")) {
            // The pipe must be quoted because it is regex alternation. An unquoted split("|")
            // would split between every character.
            String[] locArray = locatorString.split(Pattern.quote("|"));
            for (String loc : locArray) {
                // Pieces of one character or less are dropped, blank ones included. "div | span |"
                // becomes "div" and "span", and "a|b" yields nothing at all.
                if (loc.trim().length() > 1) {
                    locatorList.add(loc.trim());
                }
            }
        } else {
            // Added without checking for blanks, since processAnnotation has already rejected an
            // empty string.
            locatorList.add(locatorString);
        }
        return locatorList;
    }

    /**
     * Finds a method declared directly on c whose name matches, or returns null. The caller's
     * superclass loop supplies the inheritance step this method lacks.
     */
    private Method getMethodInClass(Class c, String methodName) {
        Method method;

        try {
            // getDeclaredMethods includes methods of any access level but excludes inherited ones,
            // and its order is not specified.
            List<Method> classMethodList = Arrays.asList(c.getDeclaredMethods());
            // Matching ignores case and stops at the first hit in that unspecified order.
            // Overloads, or names differing only by case such as save and Save, may therefore
            // resolve to either method and its annotations.
            method = classMethodList.stream().filter(m -> m.getName().equalsIgnoreCase(methodName)).findFirst().get();
            return method;
        } catch (NoSuchElementException e) {
            logger.debug("Method [" + methodName + "] could not be found in class: " + c.getSimpleName());
            // The NoSuchElementException comes from Optional.get on an empty stream. Returning
            // null tells fetchLocator to continue with the superclass.
            return null;
        }

    }

}
