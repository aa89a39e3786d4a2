/*
 * Exercises ComponentFactory on desktop Chrome. It covers components whose fields are filled from
 * @Locate according to the current platform, the actions those element fields expose, child and
 * list lookups inside a parent, the errors the factory raises, and mobile-only elements refusing a
 * desktop driver. Each test starts from a fresh load of elements.html with the platform reset to
 * WEBDESKTOPCHROME, because one test switches it to MOBILEIOSPHONE. The @Locate on the NthItem
 * field is read back by reflection to build a formatted locator.
 */
package com.norvavo.auto.pageobjectmodel.factory;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.log4j2CustomAppenders.LogOutputSingleton;
import com.norvavo.auto.pageobjectmodel.PageTest;
import com.norvavo.auto.pageobjectmodel.annotation.Locate;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.by.ByExtended;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.elements.Picker;
import com.norvavo.auto.pageobjectmodel.elements.SegmentedControl;
import com.norvavo.auto.pageobjectmodel.elements.Slider;
import com.norvavo.auto.pageobjectmodel.elements.Switch;
import com.norvavo.auto.pageobjectmodel.elements.Text;
import com.norvavo.auto.pageobjectmodel.pages.ItemList;
import com.norvavo.auto.pageobjectmodel.pages.MobileSignUpForm;
import com.norvavo.auto.pageobjectmodel.pages.SignUpForm;
import com.norvavo.auto.util.helper.EnvironmentHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ComponentFactoryTest extends PageTest {

    @BeforeMethod
    public void openPage() {
        // EnvironmentHelper's platform is shared state, and
        // componentFieldsFollowThePlatformFallback leaves it at MOBILEIOSPHONE, so it is reset
        // before every test.
        EnvironmentHelper.setPlatform(Platform.WEBDESKTOPCHROME);
        open("elements.html");
    }

    @Test
    public void componentFieldsFollowThePlatformFallback() {
        // Empties the captured log first, so the later check sees only lines written during
        // signUp.
        LogOutputSingleton.getInstance().flush();
        SignUpForm form = ComponentFactory.create(SignUpForm.class);

        // WEBDESKTOPCHROME: no implementation matches, user is located for WEBDESKTOP, the rest for WEB
        assertSame(form.getClass().getSuperclass(), SignUpForm.class);
        assertEquals(form.signUp("Ada"), "Hello Ada");
        // signUp carries @AnalyticsCall, and calling it on the built object writes a log line
        // containing "Analytics call made".
        assertTrue(LogOutputSingleton.getInstance().flush().stream().anyMatch(line -> line.contains("Analytics call made")));

        EnvironmentHelper.setPlatform(Platform.MOBILEIOSPHONE);
        SignUpForm mobile = ComponentFactory.create(SignUpForm.class);
        // MOBILEIOSPHONE falls under MOBILE, so the @Implementation on SignUpForm makes the
        // factory subclass MobileSignUpForm instead.
        assertSame(mobile.getClass().getSuperclass(), MobileSignUpForm.class);
        // user has its own MOBILE @Locate, which yields exactly one accessibility-id By.
        assertEquals(mobile.user.getLocator().getBys(), Arrays.asList(ByExtended.AccessibilityId("user")));
        // submit is only located on WEB, and a MOBILE platform does not fall back to WEB, so the
        // field is built with a null locator rather than failing.
        assertNull(mobile.submit.getLocator(), "no locate for a MOBILE platform");
    }

    @Test
    public void elementsDoTheirActions() {
        SignUpForm form = ComponentFactory.create(SignUpForm.class);

        form.user.sendKeys("Bob");
        assertEquals(form.user.getCurrentText(), "Bob");
        form.user.clearText();
        assertEquals(form.user.getCurrentText(), "");
        assertEquals(form.submit.getText(), "Send");

        assertFalse(form.agree.isChecked());
        form.agree.click();
        assertTrue(form.agree.isChecked());

        // getSelected on either radio returns the checked member of the group, or null while none
        // is checked; after blue is clicked, red.getSelected returns blue.
        assertNull(form.red.getSelected());
        form.blue.click();
        assertTrue(form.blue.isSelected());
        assertEquals(form.red.getSelected().getAttributeValue("value"), "blue");

        assertEquals(form.size.getOptions().size(), 2);
        form.size.select("large");
        assertEquals(form.size.getSelectedOption().getText(), "Large");
        // select("large") yields the option whose text is "Large". A value matching neither of the
        // two options throws IllegalStateException, and an empty string is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> form.size.select("Medium"));
        assertThrows(IllegalArgumentException.class, () -> form.size.select(""));

        assertEquals(form.logo.getImageAltText(), "Logo");
        assertTrue(form.logo.getImageSrc().startsWith("data:image/svg+xml"));
        assertEquals(form.logo.getWidth(), 40);
        assertEquals(form.logo.getHeight(), 20);

        // getText here returns the link's inner markup, with tags included.
        assertEquals(form.help.getText(), "Help <b>page</b>");
        assertTrue(form.help.getLinkURL().endsWith("/pages/help.html"));
        // Navigates the driver to the link target, which is why the title becomes "Help".
        form.help.goToURL();
        assertEquals(driver.getTitle(), "Help");
    }

    @Test
    public void childrenAndListsAreLookedUpInsideTheirParent() {
        ItemList list = ComponentFactory.create(ItemList.class);

        // rows holds one Row component per li.item, and each Row's fields are searched inside its
        // own li.
        assertEquals(list.rows.size(), 3);
        ItemList.Row beta = list.rows.get(1);
        assertEquals(beta.name.getText(), "Beta");
        beta.mark.click();
        assertEquals(beta.mark.getText(), "done");
        // Clicking the second row's button changed only that row, so the first row's button still
        // reads "mark".
        assertEquals(list.rows.get(0).mark.getText(), "mark");
        assertEquals(list.names.stream().map(Text::getText).collect(Collectors.toList()),
                Arrays.asList("Alpha", "Beta", "Gamma"));

        // untyped and typed children of an element, a component as a child, and a formatted locator
        assertEquals(list.box.getChildren(By.className("name")).size(), 3);
        assertEquals(list.box.getChild(By.cssSelector("li:last-child .name")).getText(), "Gamma");
        assertEquals(list.box.getChild(By.cssSelector("li:nth-child(2)"), ItemList.Row.class).name.getText(), "Beta");
        // locate("NthItem") fetches the annotation from the static field. Its css holds %d, so the
        // child stays uninitialized until initializeWithFormat(3) turns it into li:nth-child(3),
        // the Gamma row whose text is "Gamma mark".
        ContainerElement third = list.box.getChild(new Locator(locate("NthItem")), ContainerElement.class);
        assertFalse(third.isInitialized());
        third.initializeWithFormat(3);
        assertTrue(third.isInitialized());
        assertEquals(third.getText(), "Gamma mark");

        // getChild does not search yet; #title lies outside #items, so the NoSuchElementException
        // comes only when initialize searches within the box.
        ContainerElement missing = list.box.getChild(By.id("title"));
        assertThrows(NoSuchElementException.class, missing::initialize);
    }

    @Test
    public void factoryRefusesWhatItCannotBuild() {
        // BaseComponent itself is refused, and so is a String field carrying @Locate. An argument
        // list that matches no constructor surfaces as a RuntimeException whose cause is
        // NoSuchMethodException.
        assertThrows(UnsupportedOperationException.class, () -> ComponentFactory.create(BaseComponent.class));
        assertThrows(UnsupportedOperationException.class, () -> ComponentFactory.create(WrongField.class));
        RuntimeException noConstructor = expectThrows(RuntimeException.class, () -> ComponentFactory.create(SignUpForm.class, "arg"));
        assertTrue(noConstructor.getCause() instanceof NoSuchMethodException);
    }

    @Test
    public void mobileOnlyElementsRefuseADesktopDriver() {
        // On desktop Chrome the mobile-only calls throw UnsupportedOperationException.
        // setLevel(101) is rejected as out of range with IllegalArgumentException before the
        // platform is considered, while setLevel(50) reaches the platform refusal.
        LazyWebElement element = new LazyWebElement(new Locator(By.id("title")));
        assertThrows(UnsupportedOperationException.class, () -> new Picker(element).getValue());
        assertThrows(UnsupportedOperationException.class, () -> new Picker(element).setValue("1"));
        assertThrows(IllegalArgumentException.class, () -> new Slider(element).setLevel(101));
        assertThrows(UnsupportedOperationException.class, () -> new Slider(element).setLevel(50));
        assertThrows(UnsupportedOperationException.class, () -> new Slider(element).getLevel());
        assertThrows(UnsupportedOperationException.class, () -> new Switch(element).isEnabled());
        assertThrows(UnsupportedOperationException.class, () -> new SegmentedControl(element).getSelectedButton());
    }

    /** A component with a field the factory cannot fill. */
    public static class WrongField extends BaseComponent {
        /**
         * A String is not an element or component type, which is why create(WrongField.class)
         * throws.
         */
        @Locate(id = "title", on = Platform.WEB)
        public String title;
    }

    @Locate(css = "li:nth-child(%d)", on = Platform.WEB)
    private static Object NthItem;

    /**
     * Reads a Locate annotation by field name. A wrong name turns the checked NoSuchFieldException
     * into an IllegalStateException, so callers need no throws clause.
     */
    private static Locate locate(String field) {
        try {
            return ComponentFactoryTest.class.getDeclaredField(field).getAnnotation(Locate.class);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
