/*
 * Robolectric tests that drive the order screens against a local fake server, logging in as
 * different users to place, take, pay for, comment on, tip, press and cancel orders, and to
 * browse, sort and un-collect collected runners. The tests arrange state by editing the server's
 * JSON records directly (status, runner id, fetch address, extra comments), then open screens
 * through the intent factory and assert on the visible texts, on the records the app changed, and
 * on the next started intent. Some tests hold the server's monitor to pin a reply in flight and
 * check that a late page does not land on the wrong tab or sort.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.business.index.HelpToDoActivity;
import com.alsavex.yaoyaoclient.business.my.address.ManageAddressActivity;
import com.alsavex.yaoyaoclient.business.my.comment.CommentOrderActivity;
import com.alsavex.yaoyaoclient.business.my.comment.MyCommentActivity;
import com.alsavex.yaoyaoclient.business.my.mycollect.MyCollectActivity;
import com.alsavex.yaoyaoclient.business.my.receiveorder.ReceiveOrderActivity;
import com.alsavex.yaoyaoclient.business.my.sentorder.MyOrderItem;
import com.alsavex.yaoyaoclient.business.my.sentorder.OrderDetailsActivity;
import com.alsavex.yaoyaoclient.business.my.sentorder.SentOrderActivity;
import com.alsavex.yaoyaoclient.business.nearby.RunnerDetailsActivity;
import com.alsavex.yaoyaoclient.business.start.MainActivity;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.widget.coverflow.FancyCoverFlow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * Following an order: the pool, taking, details, the sent and taken lists, comments; a runner's
 * details and comments, the runners a user collected.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class FollowOrderTest extends UserScreenTestBase {

    /** The order pool tab's list once it shows rows. */
    private static ListView pool(MainActivity main) {
        // The pool tab is built lazily, so the list is looked up only after it exists, and the
        // wait for more than one row keeps callers from reading a list that holds only a
        // placeholder.
        main.findViewById(R.id.radio_3).performClick();
        waitFor(() -> main.findViewById(R.id.getorder_list) != null);
        ListView list = main.findViewById(R.id.getorder_list);
        waitFor(() -> list.getCount() > 1);
        return list;
    }

    /** The list's order row once it is laid out. */
    private static View row(ListView list, int position) {
        // Both checks are needed: the count proves the row exists and the enabled check is what
        // the test treats as a real order row; the short idle lets the list lay it out.
        waitFor(() -> list.getCount() > position && list.getAdapter().isEnabled(position));
        idleFor(100);
        // getChildAt indexes the laid-out children, so this matches the adapter position only
        // while the list is scrolled to the top; the scroll test converts positions itself.
        return list.getChildAt(position);
    }

    /**
     * Collects the visible action buttons' labels in the fixed order of this array, not their
     * layout order, so the expected lists in the status test must follow this order.
     */
    private static List<String> buttons(View row) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.mysent_messagehe, R.id.mysent_callhe, R.id.mysent_cancle, R.id.mysent_onemore,
                R.id.mysent_add, R.id.mysent_pay, R.id.mysent_comment}) {
            Button button = row.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                out.add(button.getText().toString());
            }
        }
        return out;
    }

    private static void confirmDialog(int buttonId) {
        // The dialog is shown on a later main-looper pass, so the idle comes before reading the
        // latest dialog.
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private JsonObject task(String id) {
        return server.find("tasks", "task_id", id);
    }

    /**
     * Marks a fixture task as taken by a runner; the status and runner id are what the list
     * screens read to choose their buttons.
     */
    private void takenBy(String taskId, String status, String runnerId) {
        task(taskId).addProperty("status_id", status);
        task(taskId).addProperty("paoke_id", runnerId);
    }

    private void comment(String type, String content) {
        // The copy keeps every other field of the first stored comment and changes only the kind
        // and text; deepCopy keeps the seeded record itself unchanged.
        JsonObject comment = server.list("comments").get(0).getAsJsonObject().deepCopy();
        comment.addProperty("type", type);
        comment.addProperty("content", content);
        server.list("comments").add(comment);
    }

    /** Opens the list, and taps the tab once its first page is answered but the answer not yet shown. */
    private <T extends Activity> T tapWhileAPageIsOnItsWay(Intent intent, int tabId) {
        T screen;
        // The test's own code runs outside the main looper, so its queue can be watched for the
        // reply that the server posts.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        synchronized (server) {  // the server answers once the page is asked for
            screen = open(intent);
            main.idle();
        }
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms until the main looper has work queued, which the test takes to be the
        // held-back page's answer, and fails after 10 seconds; the tab is then tapped before that
        // answer is processed.
        while (main.isIdle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no page on its way");
            }
            LockSupport.parkNanos(10_000_000);
        }
        screen.findViewById(tabId).performClick();
        return screen;
    }

    private SentOrderActivity sentOrders() {
        SentOrderActivity sent = open(LKIntentFactory.geneSentOrderBuilder().build());
        // The first child being a MyOrderItem means real order rows are shown rather than an empty
        // or loading view.
        waitFor(() -> ((ListView) sent.findViewById(R.id.mysent_list)).getChildAt(0) instanceof MyOrderItem);
        return sent;
    }

    @Test
    public void aPlacedOrderIsTakenFromThePoolPaidAndCommented() {
        // Seeds a saved address for the logged-in user so the address picker has a row to choose.
        address("张三", "前门大街2号", 39.8990, 116.3980);
        HelpToDoActivity form = open(LKIntentFactory.geneHelpToDoDetailBuilder().setType("1").build());
        waitFor(() -> form.findViewById(R.id.help_content).isShown());
        type(form, R.id.name, "买一份早餐");
        click(form, R.id.help_song);
        // The destination field starts the address screen for a result; its first row is picked
        // and the result is handed back to the form.
        ManageAddressActivity addresses = nextForResult(form);
        tapRow(addresses.findViewById(R.id.address_list), 0);
        giveResult(form, addresses);
        click(form, R.id.help_money);
        ((FancyCoverFlow) sheet().findViewById(R.id.cf_time_choose)).setSelection(0, false);
        sheet().findViewById(R.id.btn_submit).performClick();
        click(form, R.id.apply_ok);
        waitFor(form::isFinishing);
        // The order's record is looked up by its name; the assertions below read its fields as the
        // app changes them.
        JsonObject placed = server.find("tasks", "task_name", "买一份早餐");

        // The runner takes the order from the pool: one row area opens its details, another takes
        // it after the confirm dialog.
        login("13800000001");
        MainActivity main = open(LKIntentFactory.geneHomeBuilder().build());
        ListView pool = pool(main);
        waitFor(() -> texts(pool.getChildAt(0)).contains("买一份早餐"));
        pool.getChildAt(0).findViewById(R.id.nearby_item_11).performClick();
        OrderDetailsActivity details = next(main);
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("买一份早餐"));
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList(
                "待接单", "前门大街2号", "张三", "13900139000", "暂无跑客接单", "5元")));
        pool.getChildAt(0).findViewById(R.id.nearby_item_31).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taking sets the order's status to 4 and its runner id to this runner.
        waitFor(() -> "4".equals(placed.get("status_id").getAsString()));
        assertEquals("101", placed.get("paoke_id").getAsString());
        waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));

        login("13800138000");
        // Back as the user who placed it, the first sent order shows the taken status, the
        // runner's name and level, and the runner block.
        View taken = row(sentOrders().findViewById(R.id.mysent_list), 0);
        assertTrue(texts(taken).containsAll(Arrays.asList("买一份早餐", "已接单", "李强", "LV3")));
        assertEquals(View.VISIBLE, taken.findViewById(R.id.mycent_runner).getVisibility());

        placed.addProperty("status_id", "7"); // stands for the payment (user_task&act=receiveConfirm)
        // The list is opened again so the rows are rebuilt from the changed record.
        SentOrderActivity sent = sentOrders();
        row(sent.findViewById(R.id.mysent_list), 0).findViewById(R.id.mysent_comment).performClick();
        CommentOrderActivity comment = next(sent);
        GridView tags = comment.findViewById(R.id.grid_tags);
        // The tag grid fills asynchronously; the test waits for all four tags before tapping the
        // last.
        waitFor(() -> tags.getChildCount() == 4);
        tags.getChildAt(3).performClick();
        type(comment, R.id.comment_comment, "早餐还是热的");
        // Ticking collect makes the comment also add the runner to the user's collection, which is
        // why one collect record is expected.
        click(comment, R.id.collect_check);
        click(comment, R.id.comment_commit);
        waitFor(comment::isFinishing);
        // A committed comment moves the order's status from 7 to 8, and the screen then starts the
        // share screen.
        assertEquals("8", placed.get("status_id").getAsString());
        assertEquals("rrpt://shareit", shadowOf(comment).getNextStartedActivity().getDataString());
        waitFor(() -> server.list("collects").size() == 1);

        MyCollectActivity collected = open(LKIntentFactory.geneCollectBuilder().setType("my").build());
        ListView runners = collected.findViewById(R.id.collect_list);
        row(runners, 0).findViewById(R.id.runner_det).performClick();
        RunnerDetailsActivity runner = next(collected);
        ListView comments = runner.findViewById(R.id.runnerdetail_commentlist);
        waitFor(() -> texts(comments).contains("早餐还是热的"));
        assertTrue(texts(comments).containsAll(Arrays.asList("[好评]", "速度快", "花送得很及时", "2单")));

        // The runner now sees the new comment next to the seeded one, hence a total of two.
        login("13800000001");
        MyCommentActivity mine = open(LKIntentFactory.geneMyCommentBuilder().build());
        waitFor(() -> texts(mine.findViewById(R.id.listview_C)).contains("早餐还是热的"));
        assertTrue(texts(mine.getWindow().getDecorView()).contains("全部(2)"));
    }

    @Test
    public void aSentOrdersButtonsFollowItsStatus() {
        login("13900000001");
        // With 5002 taken and 5003 paid, the four rows cover the statuses waiting, taken, paid and
        // done.
        takenBy("5002", "4", "101");
        takenBy("5003", "7", "101");
        SentOrderActivity sent = sentOrders();
        ListView list = sent.findViewById(R.id.mysent_list);
        // newest first: 5002 taken, 5001 waiting, 5003 paid, 5004 done
        assertEquals(Arrays.asList("联系跑客", "付款"), buttons(row(list, 0)));
        assertEquals(Arrays.asList("加小费"), buttons(row(list, 1)));
        assertEquals(Arrays.asList("评价"), buttons(row(list, 2)));
        assertTrue(row(list, 2).findViewById(R.id.mycent_runner).isShown());
        assertEquals(Arrays.asList("再来一单"), buttons(row(list, 3)));

        // Calling asks first; after confirming, a dial intent with the runner's number is started.
        row(list, 0).findViewById(R.id.mysent_callhe).performClick();
        confirmDialog(R.id.noticebtn_right);
        assertEquals("tel:13800000001", shadowOf(sent).getNextStartedActivity().getDataString());
        row(list, 0).findViewById(R.id.mysent_pay).performClick();
        Intent pay = shadowOf(sent).getNextStartedActivity();
        assertEquals("rrpt://pay", pay.getDataString());
        row(list, 2).findViewById(R.id.mysent_comment).performClick();
        assertEquals("rrpt://commentorder", shadowOf(sent).getNextStartedActivity().getDataString());
        row(list, 3).findViewById(R.id.mysent_onemore).performClick();
        Intent again = shadowOf(sent).getNextStartedActivity();
        assertEquals("rrpt://helptodo", again.getDataString());
        // Ordering again carries the old task's id so the form can be filled from it.
        assertEquals("5004", again.getStringExtra("taskId"));
        row(list, 1).findViewById(R.id.mysent_look).performClick();
        Intent look = shadowOf(sent).getNextStartedActivity();
        assertEquals("rrpt://orderdetails", look.getDataString());
        // The details screen is told it is looking at a sent order.
        assertEquals("sent", look.getStringExtra("type"));
    }

    @Test
    public void aTabShowsOnlyItsOwnOrdersWhenThePageOfTheTabBeforeArrivesLate() {
        login("13900000001");
        // The page for the default tab is held back while the waiting tab is tapped.
        SentOrderActivity sent = tapWhileAPageIsOnItsWay(LKIntentFactory.geneSentOrderBuilder().build(), R.id.mycent_waitll);
        ListView waiting = sent.findViewById(R.id.mysent_list);
        // Waits for either outcome, so a late page from the tab before would be caught by the
        // assertion below instead of timing out.
        waitFor(() -> texts(waiting).contains("没有订单") || texts(waiting).contains("帮我买一杯热咖啡"));
        assertFalse(texts(waiting).contains("帮我买一杯热咖啡"));

        login("13800000001");
        // The same race on the runner's list: the under-way tab is tapped while the first tab's
        // page is held back.
        ReceiveOrderActivity taken = tapWhileAPageIsOnItsWay(LKIntentFactory.geneReceiveOrderBuilder().build(), R.id.mycent_doingll1);
        ListView doing = taken.findViewById(R.id.mysent_list1);
        waitFor(() -> texts(doing).contains("帮忙去医院排队挂号"));
        assertFalse(texts(doing).contains("送一束花"));
    }

    @Test
    public void aWaitingOrderGetsATipOrIsCancelledAndATakenOneIsPressed() {
        login("13900000001");
        takenBy("5002", "4", "101");
        MainActivity main = open(LKIntentFactory.geneHomeBuilder().build());
        // The fourth main tab holds the user's orders; row 1 there is the waiting order 5001.
        main.findViewById(R.id.radio_4).performClick();
        waitFor(() -> main.findViewById(R.id.mysent_list1) != null);
        ListView doing = main.findViewById(R.id.mysent_list1);
        row(doing, 1).findViewById(R.id.mysent_add).performClick();
        idleFor(100);
        // Two taps on the add button before confirming; the test expects the stored tip of 5001 to
        // be 11.
        ShadowDialog.getLatestDialog().findViewById(R.id.addtip_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addtip_add).performClick();
        confirmDialog(R.id.addtip_ensure);
        waitFor(() -> "11".equals(task("5001").get("total_tip").getAsString()));

        SentOrderActivity sent = sentOrders();
        ListView list = sent.findViewById(R.id.mysent_list);
        // Messaging on the taken order is expected to record a press on that task.
        row(list, 0).findViewById(R.id.mysent_messagehe).performClick();
        waitFor(() -> task("5002").has("press"));
        row(list, 1).findViewById(R.id.mysent_cancle).performClick();
        idleFor(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reasondialog_content)).setText("不需要了");
        confirmDialog(R.id.reasonbtn_right);
        waitFor(() -> "1".equals(task("5001").get("status_id").getAsString()));
        assertEquals("不需要了", task("5001").get("cancel_msg").getAsString());
    }

    @Test
    public void aCommentAndACancelReasonWithSeparatorsArriveWhole() {
        // The text holds a space, an ampersand and an equals sign; if any were sent unescaped in a
        // form body it would split the field, so an exact match proves each arrived whole.
        String text = "晚了 十分钟&味道=好";
        login("13900000001");
        takenBy("5002", "4", "101");
        takenBy("5003", "7", "101");
        SentOrderActivity sent = sentOrders();
        // Row 2 is the paid order 5003, the only one that can be commented.
        row(sent.findViewById(R.id.mysent_list), 2).findViewById(R.id.mysent_comment).performClick();
        CommentOrderActivity comment = next(sent);
        waitFor(() -> ((GridView) comment.findViewById(R.id.grid_tags)).getChildCount() == 4);
        type(comment, R.id.comment_comment, text);
        click(comment, R.id.comment_commit);
        waitFor(comment::isFinishing);
        assertEquals(text, server.find("comments", "task_id", "5003").get("content").getAsString());

        ListView list = sentOrders().findViewById(R.id.mysent_list);
        // Row 1 is the waiting order 5001, which can be cancelled.
        row(list, 1).findViewById(R.id.mysent_cancle).performClick();
        idleFor(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reasondialog_content)).setText(text);
        confirmDialog(R.id.reasonbtn_right);
        waitFor(() -> "1".equals(task("5001").get("status_id").getAsString()));
        assertEquals(text, task("5001").get("cancel_msg").getAsString());
    }

    @Test
    public void theRunnerRemindsTheUserToPayAndLooksAtTheOrder() {
        login("13800000001");
        takenBy("5002", "4", "101");
        ReceiveOrderActivity taken = open(LKIntentFactory.geneReceiveOrderBuilder().build());
        ListView list = taken.findViewById(R.id.mysent_list1);
        // 5002 taken, 5003 under way
        View first = row(list, 0);
        assertTrue(texts(first).containsAll(Arrays.asList("送一份文件到国贸", "联系电话：13900000001")));
        // A taken order shows the remind-to-pay block to its runner, while the under-way order
        // 5003 hides the call button.
        assertEquals(View.VISIBLE, first.findViewById(R.id.my_pay).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.myin_callhe).getVisibility());
        first.findViewById(R.id.click_pay).performClick();
        // A reminder sets the task's notice flag to 1 and shows a toast.
        waitFor(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", task("5002").get("notice_pay").getAsString());
        first.findViewById(R.id.myin_callhe).performClick();
        confirmDialog(R.id.noticebtn_right);
        assertEquals("tel:13900000001", shadowOf(taken).getNextStartedActivity().getDataString());
        first.findViewById(R.id.myin_look).performClick();
        Intent look = shadowOf(taken).getNextStartedActivity();
        // The details screen is opened with the task's id and told it is a taken order.
        assertEquals("5002", look.getStringExtra("id"));
        assertEquals("get", look.getStringExtra("type"));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void aTakenOrdersRowScrolledIntoViewShowsItsFetchAddress() {
        login("13800000001");
        for (String id : new String[]{"5001", "5002", "5003", "5004"}) {
            takenBy(id, "4", "101");
        }
        // Emptying 5002's fetch address means a row without one is laid out before the row for
        // 5004, which has one.
        task("5002").addProperty("address_fetch", "");
        ReceiveOrderActivity taken = open(LKIntentFactory.geneReceiveOrderBuilder().build());
        ListView list = taken.findViewById(R.id.mysent_list1);
        // 5002, 5001 and 5003 have no fetch address, 5004 has one; one or two rows fit on the screen
        waitFor(() -> list.getCount() == 4);
        idleFor(100);
        // Scrolls in 50 px steps, at most 100 times, until adapter position 3 is laid out.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < 3; i++) {
            list.scrollListBy(50);
        }
        // Converts adapter position 3 to a child index; with position 1 first visible, that is
        // child 2.
        View last = list.getChildAt(3 - list.getFirstVisiblePosition());
        assertTrue(texts(last).containsAll(Arrays.asList("送一束花", "北京市东城区王府井大街8号")));
    }

    @Test
    public void takingAnOrderWithoutADepositOffersToPayIt() {
        // This user is a runner without a deposit: taking leads to the deposit screen and leaves
        // the task untaken, with status 3 and no runner id.
        login("13800000002");
        MainActivity main = open(LKIntentFactory.geneHomeBuilder().build());
        ListView pool = pool(main);
        row(pool, 0).findViewById(R.id.nearby_item_31).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("　　接单前请先交押金"));
        confirmDialog(R.id.btn_right);
        assertEquals("rrpt://margin", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("3", task("5002").get("status_id").getAsString());
        assertFalse(task("5002").has("paoke_id"));
    }

    @Test
    public void aUserWhoIsNoRunnerIsOfferedToApply() {
        login("13900000001");
        MainActivity main = open(LKIntentFactory.geneHomeBuilder().build());
        ListView pool = pool(main);
        // For a user who is no runner the empty view covers the pool.
        assertTrue(main.findViewById(R.id.get_nodata_view).isShown());
        // the list is hidden: its row as the adapter makes it
        pool.getAdapter().getView(0, null, pool).findViewById(R.id.nearby_item_31).performClick();
        confirmDialog(R.id.btn_right);
        assertEquals("rrpt://apply", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRunnersDetailsShowTheCommentsAndCollectHim() {
        // The runner is read from the fixture's user record, so the screen gets the same fields
        // the server sends.
        Runner runner = new Gson().fromJson(server.find("users", "user_id", "101"), Runner.class);
        RunnerDetailsActivity details = open(LKIntentFactory.geneRunnerDetailsBuilder().setRunner(runner).build());
        ListView comments = details.findViewById(R.id.runnerdetail_commentlist);
        waitFor(() -> texts(comments).contains("花送得很及时"));
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("李强", "LV3", "138****0001", "准时")));

        // Collecting adds one record and cancelling removes it, both checked on the server.
        click(details, R.id.runnerdetail_col);
        waitFor(() -> server.list("collects").size() == 1);
        click(details, R.id.runnerdetail_cancle);
        waitFor(() -> server.list("collects").size() == 0);
    }

    @Test
    public void commentsThatFailedToLoadAreLoadedByATapOnTheRetryRow() throws Exception {
        Runner runner = new Gson().fromJson(server.find("users", "user_id", "101"), Runner.class);
        int port = server.port();
        // The port is kept so the server can come back at the same address the app uses.
        server.stop();  // a brief network error
        RunnerDetailsActivity details = open(LKIntentFactory.geneRunnerDetailsBuilder().setRunner(runner).build());
        ListView comments = details.findViewById(R.id.runnerdetail_commentlist);
        waitFor(() -> texts(comments).contains("点击重试"));

        server.start(port);
        // The retry row is the last child of the comment list.
        comments.getChildAt(comments.getChildCount() - 1).performClick();
        waitFor(() -> texts(comments).contains("花送得很及时"));
    }

    @Test
    public void aRunnerWithoutAPhotoIsDrawn() {
        Runner runner = new Gson().fromJson(server.find("users", "user_id", "102"), Runner.class);
        RunnerDetailsActivity details = open(LKIntentFactory.geneRunnerDetailsBuilder().setRunner(runner).build());
        View root = details.getWindow().getDecorView();
        // Drawing the whole window into a bitmap passes only if no view throws for a runner
        // without a photo; there is no assertion.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void reSortedCollectedRunnersShowTheirOwnTagsOnly() {
        // Three runners are collected so the sort changes their order and rows are rebound.
        collect("102");
        collect("101");
        collect("103");
        MyCollectActivity screen = open(LKIntentFactory.geneCollectBuilder().setType("my").build());
        ListView list = screen.findViewById(R.id.collect_list);
        waitFor(() -> list.getChildCount() == 3);
        click(screen, R.id.collect_grade);
        // Sorting by grade is done once the expected runner is the third row.
        waitFor(() -> list.getChildCount() == 3 && texts(list.getChildAt(2)).contains("王磊"));

        // Each row's shown tags, from both tag areas, are keyed by the row's runner name, so a tag
        // left over from a rebound row would show up under the wrong runner.
        Map<String, List<String>> tags = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            List<String> shown = texts(list.getChildAt(i).findViewById(R.id.runner_tags1));
            shown.addAll(texts(list.getChildAt(i).findViewById(R.id.mid_tags)));
            tags.put(((TextView) list.getChildAt(i).findViewById(R.id.runner_name)).getText().toString(), shown);
        }
        assertEquals(Arrays.asList("准时", "热情", "实名认证"), tags.get("李强"));
        assertEquals(Arrays.asList("准时", "实名认证"), tags.get("赵敏"));
        assertEquals(Arrays.asList("普通跑客"), tags.get("王磊"));
    }

    @Test
    public void collectedRunnersAreSortedCancelledAndCleared() {
        collect("102");
        collect("101");
        collect("103");
        MyCollectActivity screen = open(LKIntentFactory.geneCollectBuilder().setType("my").build());
        ListView list = screen.findViewById(R.id.collect_list);
        // nearest first, 103 in 上海; by grade 102 (4 stars) comes last
        waitFor(() -> list.getChildCount() == 3 && texts(list.getChildAt(0)).contains("李强"));
        click(screen, R.id.collect_grade);
        waitFor(() -> list.getChildCount() == 3 && texts(list.getChildAt(1)).contains("赵敏"));

        // Un-collecting from the first row drops it from the list and removes its record on the
        // server.
        list.getChildAt(0).findViewById(R.id.runner_col).performClick();
        waitFor(() -> list.getCount() == 2 && server.list("collects").size() == 2);
        ((ViewGroup) screen.findViewById(R.id.title_bar_right_view_container)).getChildAt(0).performClick();
        confirmDialog(R.id.noticebtn_right);
        waitFor(() -> texts(list).contains("没有收藏的跑客"));
        assertEquals(0, server.list("collects").size());
    }

    @Test
    public void aSortPickedWhileTheLastSortsPageIsLoadingShowsOnlyItsOwnOrder() throws Exception {
        collect("102");
        collect("101");
        collect("103");
        MyCollectActivity screen = open(LKIntentFactory.geneCollectBuilder().setType("my").build());
        ListView list = screen.findViewById(R.id.collect_list);
        waitFor(() -> list.getChildCount() == 3 && texts(list.getChildAt(0)).contains("李强"));
        // Holding the server's monitor while tapping grade and draining the looper lets the grade
        // page be asked for but not yet answered.
        synchronized (server) {
            click(screen, R.id.collect_grade);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the grade page's answer reaches the app before the location that the distance sort asks for
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        click(screen, R.id.collect_distance);
        // Waits for three rows and for the latest dialog to be closed before checking the order.
        waitFor(() -> list.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        idleFor(100);
        // nearest first; 赵敏 is in 上海
        assertEquals("王磊", ((TextView) list.getChildAt(1).findViewById(R.id.runner_name)).getText().toString());
    }

    @Test
    public void aCommentPageThatFailedIsAskedForAgainFromItsRetryRow() throws Exception {
        login("13800000001");
        int port = server.port();
        // Stopping the server makes the first comment page fail so the list shows its retry row.
        server.stop();
        MyCommentActivity screen = open(LKIntentFactory.geneMyCommentBuilder().build());
        ListView list = screen.findViewById(R.id.listview_C);
        waitFor(() -> texts(list).contains("点击重试"));

        server.start(port);
        idleFor(100);
        // Here the retry row is the only child, so child 0 is tapped.
        list.getChildAt(0).performClick();
        waitFor(() -> texts(list).contains("花送得很及时"));
    }

    @Test
    public void aRunnersOwnCommentsAreCountedAndFilteredByKind() {
        // Two more comments of the other kinds are added, giving three in all with the seeded one.
        comment("中评", "来得有点晚");
        comment("差评", "东西买错了");
        login("13800000001");
        MyCommentActivity screen = open(LKIntentFactory.geneMyCommentBuilder().build());
        ListView list = screen.findViewById(R.id.listview_C);
        waitFor(() -> list.getCount() == 3);
        assertTrue(texts(screen.findViewById(R.id.tabview)).containsAll(Arrays.asList("全部(3)", "好评(1)", "中评(1)", "差评(1)")));

        // The fourth tab filters to the one comment of its kind.
        click(screen, R.id.tab4);
        waitFor(() -> list.getCount() == 1 && texts(list).contains("东西买错了"));
        assertTrue(texts(list).contains("[差评]"));
    }
}
