/*
 * Robolectric UI tests for the voucher and coupon screens: adding a voucher by code and pin,
 * adding a coupon, claiming a free voucher, giving a voucher to a friend and scanning a code. Each
 * test first logs in with SeatAndPaymentTest and opens a fragment in HomeActivity through
 * MemberTest.open. It then drives that fragment's views with setText and performClick. Every step
 * that depends on server replies or queued UI work waits with StandIn.await before the test reads
 * the views.
 */
package vn.talritix.veltania.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.film.SeatAndPaymentTest;
import vn.talritix.veltania.view.user.voucher.AddVoucherFragment;
import vn.talritix.veltania.view.voucher.VoucherFreeDetailFragment;
import vn.talritix.veltania.view.voucher.VoucherFreeFragment;

/**
 * Each test runs on a Robolectric device with a 360dp by 1000dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class VoucherTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    /**
     * Waits until the latest dialog is showing and holds the given button, then clicks it. The
     * last await has a condition that already holds, so the caller goes on only after one more
     * StandIn.await pass.
     */
    static void confirmDialog(int button) {
        // The button must be in the latest dialog, so an earlier dialog that is still showing does
        // not end the wait.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        StandIn.await(() -> true);
    }

    @Test
    public void aVoucherAddedByCodeIsListedAndAWrongCodeShowsTheError() {
        SeatAndPaymentTest.loggedInAsNewAccount("voucher@veltania.test");
        VoucherFragment vouchers = new VoucherFragment();
        HomeActivity home = MemberTest.open(vouchers);
        vouchers.requireView().findViewById(R.id.btnAddVoucher).performClick();
        // The wait checks both the fragment type and its view, because requireView throws while
        // the view is still null.
        StandIn.await(() -> StandIn.top(home) instanceof AddVoucherFragment && StandIn.top(home).getView() != null);
        View add = StandIn.top(home).requireView();
        ((EditText) add.findViewById(R.id.edtCouponCode)).setText("NOPE-CODE");
        ((EditText) add.findViewById(R.id.edtCouponPin)).setText("0000");
        add.findViewById(R.id.btnRegister).performClick();
        // An unknown code gives the VOUCHER_NOT_FOUND notice, which is confirmed before the same
        // form is filled again.
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.VOUCHER_NOT_FOUND)));
        StandIn.confirmNotice();

        ((EditText) add.findViewById(R.id.edtCouponCode)).setText("GIFT2026");
        ((EditText) add.findViewById(R.id.edtCouponPin)).setText("1234");
        add.findViewById(R.id.btnRegister).performClick();
        // With a known code and pin the success dialog appears. After OK, the add screen is gone
        // and the voucher list on top shows the new code.
        confirmDialog(R.id.btnOkSuccess);
        StandIn.await(() -> StandIn.top(home) == vouchers && StandIn.texts(vouchers.requireView()).contains("GIFT2026"));
        // The row shows the voucher's kind and its expiry, written as the localized exp label, a
        // colon and a day/month/year date.
        assertTrue(StandIn.texts(vouchers.requireView()).contains("2D ticket"));
        assertTrue(StandIn.texts(vouchers.requireView()).contains(home.getString(R.string.exp) + ": 30/06/2027"));

        ((RecyclerView) vouchers.requireView().findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btnUse).performClick();
        // Use on the first row opens UseVoucherFragment for that code.
        StandIn.await(() -> StandIn.top(home) instanceof vn.talritix.veltania.view.user.voucher.UseVoucherFragment
                && StandIn.texts(StandIn.top(home).requireView()).contains("GIFT2026"));
        // recreated() gives a new HomeActivity. The same check against it shows that the use
        // screen and its code come back after recreation.
        HomeActivity turned = StandIn.recreated();
        StandIn.await(() -> StandIn.top(turned) instanceof vn.talritix.veltania.view.user.voucher.UseVoucherFragment
                && StandIn.texts(StandIn.top(turned).requireView()).contains("GIFT2026"));
    }

    @Test
    public void aCouponIsAddedByCodeAndPin() {
        SeatAndPaymentTest.loggedInAsNewAccount("coupon@veltania.test");
        CouponFragment coupons = new CouponFragment();
        MemberTest.open(coupons);
        RecyclerView list = coupons.requireView().findViewById(R.id.recyclerView);
        // The code and pin fields sit in the list's first row rather than on a separate screen, so
        // the row must be laid out before findViewById.
        StandIn.await(() -> list.getChildCount() > 0);
        View header = list.getChildAt(0);
        ((EditText) header.findViewById(R.id.edtCouponCode)).setText("COUPON50");
        ((EditText) header.findViewById(R.id.edtCouponPin)).setText("5050");
        header.findViewById(R.id.btnRegister).performClick();
        // Success is judged only by the code appearing among the fragment's texts.
        StandIn.await(() -> StandIn.texts(coupons.requireView()).contains("COUPON50"));
    }

    @Test
    public void claimingTheLastFreeVoucherCodeLeavesItOutOfStock() {
        SeatAndPaymentTest.loggedInAsNewAccount("claimer@veltania.test");
        VoucherFreeDetailFragment detail = VoucherFreeDetailFragment.Companion.getInstance("FV-LAST", true);
        HomeActivity home = MemberTest.open(detail);
        // The claim button is clicked only once it is shown.
        StandIn.await(() -> detail.requireView().findViewById(R.id.btnGetVoucher).isShown());
        detail.requireView().findViewById(R.id.btnGetVoucher).performClick();
        // Every dialog shown so far is searched, not just the latest one, for a showing dialog
        // whose texts include the claimed code LAST-0001.
        StandIn.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && StandIn.texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("LAST-0001"))));

        VoucherFreeFragment free = new VoucherFreeFragment();
        home.openFragment(free, true, null);
        // The free list is opened afterwards, and the wait ends once the entry titled Last ticket
        // code is drawn.
        StandIn.await(() -> free.getView() != null && StandIn.texts(free.requireView()).contains("Last ticket code"));
        RecyclerView list = free.requireView().findViewById(R.id.recyclerView);
        View last = null;
        // Only laid-out rows are scanned. If several match, the last match is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.texts(list.getChildAt(i)).contains("Last ticket code")) last = list.getChildAt(i);
        }
        assertTrue(last.findViewById(R.id.rlOutOfVoucher).isShown());
        // The out-of-stock overlay is visible, and its first text is the out_of_voucher string.
        assertEquals(home.getString(R.string.out_of_voucher), StandIn.texts(last.findViewById(R.id.rlOutOfVoucher)).get(0));
    }

    @Test
    public void aDonatedVoucherMovesToTheFriendAndShowsInBothHistories() {
        SeatAndPaymentTest.loggedInAsNewAccount("friend@veltania.test");
        // The friend account is created first and its account id kept, then the giver logs in as a
        // new account.
        String friend = vn.talritix.veltania.global.Global.Companion.share().getUser().getAccountId();
        SeatAndPaymentTest.loggedInAsNewAccount("giver@veltania.test");
        // The giver's voucher is registered directly through the account API and blocked on,
        // without the UI.
        vn.talritix.veltania.Manager.Network.APIClient.Companion.getShared().getAccountAPI().registerVoucher(java.util.Map.of(
                "PinCode", "0000", "VoucherCode", "VOUCHER-DONATE", "CardTypeName", "Voucher")).blockingGet();
        VoucherFragment vouchers = new VoucherFragment();
        HomeActivity home = MemberTest.open(vouchers);
        StandIn.await(() -> StandIn.texts(vouchers.requireView()).contains("VOUCHER-DONATE"));
        RecyclerView list = vouchers.requireView().findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.btnGive).performClick();
        // Give on the first row opens GivePointFragment, which is also the screen for giving a
        // voucher.
        StandIn.await(() -> StandIn.top(home) instanceof vn.talritix.veltania.view.user.point.GivePointFragment && StandIn.top(home).getView() != null);
        View give = StandIn.top(home).requireView();
        ((EditText) give.findViewById(R.id.edtSearch)).setText("friend@");
        RecyclerView friends = give.findViewById(R.id.rvFriends);
        // Searching by the start of the email fills rvFriends, and the wait ends once the friend's
        // email is in that list.
        StandIn.await(() -> friends.getChildCount() > 0 && StandIn.texts(friends).contains("friend@veltania.test"));
        friends.getChildAt(0).findViewById(R.id.btnGivePoint).performClick();
        // Two dialogs come in this order: the confirmation, then OK on the success dialog.
        confirmDialog(R.id.btnHighlightOk);
        confirmDialog(R.id.btnOkSuccess);

        vn.talritix.veltania.Manager.Network.AccountAPI api = vn.talritix.veltania.Manager.Network.APIClient.Companion.getShared().getAccountAPI();
        // The giver's used-voucher history lists the voucher first, with status Donated.
        assertEquals("Donated", api.getUsedVoucherHistories().blockingGet().getData().get(0).getStatus());
        SeatAndPaymentTest.logIn("friend@veltania.test");
        // Comparing the id shows that logIn brought back the same friend account, not a new one.
        assertEquals(friend, vn.talritix.veltania.global.Global.Companion.share().getUser().getAccountId());
        // The donated code is now in the friend's voucher list.
        assertTrue(api.getListVoucher().blockingFirst().getData().stream().anyMatch(v -> "VOUCHER-DONATE".equals(v.getVoucherCode())));
        vn.talritix.veltania.view.user.voucher.VoucherHistoryFragment history = new vn.talritix.veltania.view.user.voucher.VoucherHistoryFragment();
        home.openFragment(history, true, null);
        StandIn.await(() -> StandIn.top(home) == history && StandIn.texts(history.requireView()).contains("VOUCHER-DONATE"));
        // The friend's history marks the entry with the received label and shows the giver's email
        // in parentheses.
        assertTrue(StandIn.texts(history.requireView()).contains(home.getString(R.string.received)));
        assertTrue(StandIn.texts(history.requireView()).contains("(Test giver@veltania.test)"));
    }

    @Test
    public void aScannedCodeIsAdded() {
        SeatAndPaymentTest.loggedInAsNewAccount("scanner@veltania.test");
        // The camera permission is granted before the scan button is pressed.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The Kotlin callback is given a Java lambda, so it must return Unit.
        AddVoucherFragment add = AddVoucherFragment.Companion.getInstance(added -> kotlin.Unit.INSTANCE);
        HomeActivity home = MemberTest.open(add);
        add.requireView().findViewById(R.id.btnScan).performClick();
        // The scan button starts an activity for a result, and its intent is used to build
        // BarcodeScanActivity.
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        vn.talritix.veltania.view.user.voucher.BarcodeScanActivity scan =
                org.robolectric.Robolectric.buildActivity(vn.talritix.veltania.view.user.voucher.BarcodeScanActivity.class, asked).setup().get();
        ((com.budiyev.android.codescanner.CodeScannerView) scan.findViewById(R.id.scanner_view)).decode("SCAN2026-7777");
        // decode on the scanner view hands the text to the scanner the activity set up. The
        // activity then finishes with a result.
        StandIn.await(scan::isFinishing);
        // The scan result is handed to home by hand, together with the request intent.
        org.robolectric.Shadows.shadowOf(home).receiveResult(asked, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(scan).getResultIntent());
        // Only the code field is checked: from SCAN2026-7777 it holds SCAN2026.
        StandIn.await(() -> "SCAN2026".equals(((EditText) add.requireView().findViewById(R.id.edtCouponCode)).getText().toString()));
        add.requireView().findViewById(R.id.btnRegister).performClick();
        confirmDialog(R.id.btnOkSuccess);
    }
}
