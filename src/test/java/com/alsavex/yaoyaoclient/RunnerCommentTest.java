package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.alsavex.yaoyaoclient.business.my.comment.MyCommentActivity;
import com.alsavex.yaoyaoclient.business.my.mycollect.MyCollectActivity;
import com.alsavex.yaoyaoclient.business.nearby.RunnerDetailsActivity;
import com.alsavex.yaoyaoclient.business.start.LoginActivity;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A runner's details and comments, the runners a user collected, a runner's own comments. */
@Config(qualifiers = "w360dp-h2000dp")
public class RunnerCommentTest extends UserScreenTestBase {

    private static void login(String mobile) {
        LoginActivity login = open(LKIntentFactory.genetLoginBuilder().build());
        type(login, R.id.et_phone, mobile);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
    }

    private void collect(String runnerId) {
        JsonObject collect = new JsonObject();
        collect.addProperty("user_id", userId);
        collect.addProperty("paoke_id", runnerId);
        server.list("collects").add(collect);
    }

    private void comment(String type, String content) {
        JsonObject comment = server.list("comments").get(0).getAsJsonObject().deepCopy();
        comment.addProperty("type", type);
        comment.addProperty("content", content);
        server.list("comments").add(comment);
    }

    @Test
    public void aRunnersDetailsShowTheCommentsAndCollectHim() {
        Runner runner = new Gson().fromJson(server.find("users", "user_id", "101"), Runner.class);
        RunnerDetailsActivity details = open(LKIntentFactory.geneRunnerDetailsBuilder().setRunner(runner).build());
        ListView comments = details.findViewById(R.id.runnerdetail_commentlist);
        waitFor(() -> texts(comments).contains("花送得很及时"));
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("李强", "LV3", "138****0001", "准时")));

        click(details, R.id.runnerdetail_col);
        waitFor(() -> server.list("collects").size() == 1);
        click(details, R.id.runnerdetail_cancle);
        waitFor(() -> server.list("collects").size() == 0);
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
        waitFor(() -> texts(list.getChildAt(1)).contains("赵敏"));

        list.getChildAt(0).findViewById(R.id.runner_col).performClick();
        waitFor(() -> list.getCount() == 2 && server.list("collects").size() == 2);
        ((ViewGroup) screen.findViewById(R.id.title_bar_right_view_container)).getChildAt(0).performClick();
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.noticebtn_right).performClick();
        waitFor(() -> texts(list).contains("没有收藏的跑客"));
        assertEquals(0, server.list("collects").size());
    }

    @Test
    public void aRunnersOwnCommentsAreCountedAndFilteredByKind() {
        comment("中评", "来得有点晚");
        comment("差评", "东西买错了");
        login("13800000001");
        MyCommentActivity screen = open(LKIntentFactory.geneMyCommentBuilder().build());
        ListView list = screen.findViewById(R.id.listview_C);
        waitFor(() -> list.getCount() == 3);
        assertTrue(texts(screen.findViewById(R.id.tabview)).containsAll(Arrays.asList("全部(3)", "好评(1)", "中评(1)", "差评(1)")));

        click(screen, R.id.tab4);
        waitFor(() -> list.getCount() == 1 && texts(list).contains("东西买错了"));
        assertTrue(texts(list).contains("[差评]"));
    }
}
