/*
 * Checks screens opened from the home activity that mostly show server text: notifications,
 * question topics, the policy page, settings, version and recruitment. Each test opens a screen on
 * a new home activity and waits for its text to appear. It then clicks through and checks the next
 * screen or the server's state. Login and screen opening come from helpers in SeatAndPaymentTest
 * and MemberTest.
 */
package vn.talritix.veltania.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import vn.talritix.veltania.Manager.Network.APIClient;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.MainActivity;
import vn.talritix.veltania.view.auth.TermOfUseFragment;
import vn.talritix.veltania.view.event.EventDetailFragment;
import vn.talritix.veltania.view.film.SeatAndPaymentTest;
import vn.talritix.veltania.view.notification.NotificationFragment;
import vn.talritix.veltania.view.user.MemberTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class InfoScreensTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    static int unread() {
        // Reads the "notices" count from the unread-notification call, so tests check the server's
        // own count rather than the badge.
        return APIClient.Companion.getShared().getAccountAPI().getNumberNotificationUnread("", "now").blockingGet().getData().get("notices");
    }

    @Test
    public void readingANotificationClearsItsUnreadMarkOnTheServer() {
        SeatAndPaymentTest.loggedInAsNewAccount("reader@veltania.test");
        // A fresh account starts with two unread notices, and the home activity's badge count
        // agrees.
        assertEquals(2, unread());
        NotificationFragment notifications = new NotificationFragment();
        HomeActivity home = MemberTest.open(notifications);
        StandIn.await(() -> StandIn.texts(notifications.requireView()).contains("Your points doubled"));
        assertTrue(StandIn.texts(notifications.requireView()).contains("01/12/2026 , 08:00"));
        assertEquals(2, home.getNumberNotification());
        StandIn.find(notifications.requireView(), "Your points doubled").performClick();
        StandIn.await(() -> StandIn.top(home) instanceof EventDetailFragment);
        // Opening one notice is expected to lower the server's count from 2 to 1, and it is polled
        // because the count may change only after the detail opens.
        StandIn.await(() -> unread() == 1);
    }

    @Test
    public void aQuestionTopicShowsItsAnswers() {
        QuestionAnswerFragment topics = new QuestionAnswerFragment();
        HomeActivity home = MemberTest.open(topics);
        StandIn.await(() -> StandIn.texts(topics.requireView()).contains("Booking"));
        StandIn.find(topics.requireView(), "Booking").performClick();
        StandIn.await(() -> StandIn.top(home) instanceof QADetailFragment
                && StandIn.texts(StandIn.top(home).requireView()).contains("How long are seats held?"));
        StandIn.find(StandIn.top(home).requireView(), "How long are seats held?").performClick();
        StandIn.await(() -> StandIn.texts(StandIn.top(home).requireView()).stream().anyMatch(t -> t.contains("Ten minutes while you pay.")));

        // Recreating the activity, as on rotation, must keep the question detail on top together
        // with its question.
        HomeActivity turned = StandIn.recreated();
        StandIn.await(() -> StandIn.top(turned) instanceof QADetailFragment
                && StandIn.texts(StandIn.top(turned).requireView()).contains("How long are seats held?"));
    }

    @Test
    public void aPolicyPageShowsTheServersText() {
        TermOfUseFragment terms = new TermOfUseFragment();
        MemberTest.open(terms);
        // Robolectric's web view does not render, so the test polls the last data given to
        // loadDataWithBaseURL for the policy text.
        StandIn.await(() -> {
            android.webkit.WebView web = terms.requireView().findViewById(vn.talritix.veltania.R.id.webView);
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
            return page != null && page.data.contains("Dieu khoan su dung cua Veltania");
        });
    }

    /** Robolectric rewrites the application's configuration after it starts, so the device itself is Vietnamese here. */
    @Test
    @Config(qualifiers = "vi-w360dp-h1000dp")
    public void switchingToEnglishRestartsTheAppInEnglish() {
        SettingFragment settings = new SettingFragment();
        HomeActivity home = MemberTest.open(settings);
        assertTrue(StandIn.texts(home.findViewById(R.id.menuHome)).contains("Trang chủ"));
        settings.requireView().findViewById(R.id.settingEnglish).performClick();
        // The language switch is expected to start an activity through the application, so the
        // intent is read from the application's shadow.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent[] restart = new Intent[1];
        // Assigns inside the condition so the started intent is kept once await sees it.
        StandIn.await(() -> (restart[0] = app.getNextStartedActivity()) != null);
        // MainActivity is built from the restart intent and then starts HomeActivity, whose labels
        // are now expected in English.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart[0]).setup().get();
        HomeActivity english = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.texts(english.findViewById(R.id.menuHome)).contains("Home"));
    }

    @Test
    public void theVersionScreenOffersAnUpgradeOnlyForANewerOnlineVersion() {
        HomeActivity home = StandIn.home();
        // The home activity loads the online version itself, and the screen is opened only once
        // that version reads 2.7.2, for which no upgrade is offered.
        StandIn.await(() -> home.getOnlineVersion().equals("2.7.2"));
        home.openFragment(new VersionFragment(), true, null);
        StandIn.await(() -> StandIn.top(home) instanceof VersionFragment && StandIn.top(home).getView() != null);
        assertTrue(!StandIn.top(home).requireView().findViewById(R.id.btnUpgrade).isShown());

        // With app parameters giving an app-version of 2.8.0, the reopened version screen is
        // expected to show the latest-version text and the upgrade button.
        home.setAppParams(java.util.List.of(new vn.talritix.veltania.model.AppParamsModel("app-version", "", "", "2.8.0", true)));
        home.openFragment(new VersionFragment(), true, null);
        StandIn.await(() -> StandIn.texts(StandIn.top(home).requireView()).contains(home.getString(R.string.lastest_version, "2.8.0")));
        StandIn.top(home).requireView().findViewById(R.id.btnUpgrade).performClick();
        // Upgrading starts an activity whose link carries the app's package id.
        assertTrue(Shadows.shadowOf(home).getNextStartedActivity().getDataString().contains("id=vn.talritix.veltania"));
    }

    @Test
    public void aRecruitmentPostOpensItsDetail() {
        vn.talritix.veltania.view.recruitment.RecruitmentFragment posts = new vn.talritix.veltania.view.recruitment.RecruitmentFragment();
        HomeActivity home = MemberTest.open(posts);
        StandIn.await(() -> StandIn.texts(posts.requireView()).contains("Box office staff"));
        // The wait is on the list's first post, but a different post is clicked, so the detail
        // shown must follow the click.
        StandIn.find(posts.requireView(), "Projectionist").performClick();
        StandIn.await(() -> StandIn.top(home) instanceof EventDetailFragment && StandIn.top(home).getView() != null
                && StandIn.texts(StandIn.top(home).requireView()).stream().anyMatch(t -> t.contains("We are hiring a projectionist")));
    }

}
