/*
 * Checks the waiting helpers and QueryHelper on elements.html with the local Chrome from PageTest.
 * Before each test, the SyncHelper timeout and SynchronizationManager.MAXWAIT drop to 4 with 200
 * ms polling so waits finish quickly. Afterwards they return to 10 and a polling of 1, because
 * these are shared static settings. The tests click #show or run page scripts to make elements or
 * an alert appear later. They expect TimeoutException for what never appears and
 * NoSuchElementException from QueryHelper's immediate lookups.
 */
package com.norvavo.auto.util.helper;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.assertThrows;

import com.norvavo.auto.pageobjectmodel.PageTest;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.pageobjectmodel.elements.Button;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.elements.Text;
import com.norvavo.auto.util.synchronization.SynchronizationManager;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class SyncAndQueryHelperTest extends PageTest {

    @BeforeMethod
    public void openPage() {
        open("elements.html");
        SyncHelper.setTimeout(4);
        SyncHelper.setPollingInterval(Duration.ofMillis(200));
        SynchronizationManager.MAXWAIT.setMaxWait(4);
    }

    @AfterMethod(alwaysRun = true)
    public void restoreWaits() {
        SyncHelper.setTimeout(10);
        SyncHelper.setPollingInterval(1);
        SynchronizationManager.MAXWAIT.setMaxWait(10);
    }

    @Test
    public void syncHelperWaitsForALateElementOrTimesOut() {
        // #late is absent until #show is clicked, so the not-present wait returns true.
        assertTrue(SyncHelper.waitUntilElementNotPresent(By.id("late")));
        QueryHelper.findElement(By.id("show"), Button.class).click();

        ContainerElement late = SyncHelper.waitUntilElementVisible(By.id("late"));
        assertEquals(late.getText(), "Arrived");
        assertTrue(SyncHelper.waitUntilElementTextEquals(late, "Arrived"));

        // A timeout of 1 keeps the two failing waits short; restoreWaits resets it afterwards.
        SyncHelper.setTimeout(1);
        assertThrows(TimeoutException.class, () -> SyncHelper.waitUntilElementPresent(By.id("never")));
        // #title exists but never contains "Goodbye", so this waits out the timeout rather than
        // failing on a missing element.
        assertThrows(TimeoutException.class, () -> SyncHelper.waitUntilElementTextContains(By.id("title"), "Goodbye"));

        ((JavascriptExecutor) driver).executeScript("setTimeout(function () { alert('Hi'); }, 500);");
        // The alert opens 500 ms after the script runs, so the wait has to poll for it; accept
        // closes it before later page calls.
        SyncHelper.waitUntilAlertPresent().accept();
    }

    @Test
    public void synchronizationManagerWaitsForALateElementOrTimesOut() {
        SynchronizationManager<?> sync = new SynchronizationManager<>(driver);
        QueryHelper.findElement(By.id("show")).click();

        assertEquals(sync.waitUntilElementVisible(new ElementLocator(By.id("late"), "late")).getText(), "Arrived");
        // The script must return true, and the page has exactly three li.item rows, so it does.
        assertTrue(sync.waitUntilJsReturnsTrue("return document.querySelectorAll('li.item').length === 3;"));
        ((JavascriptExecutor) driver).executeScript("var d = document.getElementById('late');"
                + " setTimeout(function () { d.id = 'flash'; setTimeout(function () { d.remove(); }, 2000); }, 500);");
        // The script renames #late to #flash after 500 ms and removes it 2000 ms later, so #flash
        // first appears and then disappears within the wait set in openPage.
        assertTrue(sync.waitUntilElementToAppearAndDisappear(new ElementLocator(By.id("flash"), "flash")));

        // A new manager is built after lowering MAXWAIT to 1, so that the short limit applies to
        // the two failing waits.
        SynchronizationManager.MAXWAIT.setMaxWait(1);
        SynchronizationManager<?> shortSync = new SynchronizationManager<>(driver);
        assertThrows(TimeoutException.class, () -> shortSync.waitUntilElementPresent(By.id("never")));
        assertThrows(TimeoutException.class, () -> shortSync.waitUntilElementToAppearAndDisappear(By.id("never")));
    }

    @Test
    public void queryHelperFindsElementsNowOrFails() {
        List<Text> names = QueryHelper.findElements(By.cssSelector("li.item .name"), Text.class);
        assertEquals(names.size(), 3);
        assertEquals(names.get(1).getText(), "Beta");
        // Counts matches as they stand: the size list has two option elements.
        assertEquals(QueryHelper.elementCount(By.tagName("option")), 2);
        assertEquals(QueryHelper.findElement(By.id("title")).getText(), "Sign up");

        assertEquals(QueryHelper.elementCount(By.id("never")), 0);
        // For no match elementCount returns 0, while findElement throws NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> QueryHelper.findElement(By.id("never")));
    }
}
