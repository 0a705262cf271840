/*
 * The program's start here: starts the server stand-in, points the app at it, boots the app under
 * Robolectric (GameApplication, then the launcher MainActivity) and prints what the screen shows;
 * then logs in on the user centre's page from the mine tab, as a person would, and prints the mine tab.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.app.MainActivity;
import com.ellania.user.UserManager;
import com.zendevan.activity.LeYuLoginAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import stub.server.StubServer;
import stub.server.UserCenterStub;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        run(20);
        print(main);

        main.findViewById(R.id.tab_mine).performClick();
        run(1);
        main.findViewById(R.id.mine_user).performClick();
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        while (!LeYuLoginAcitvity.class.getName().equals(login.getComponent().getClassName())) {
            login = Shadows.shadowOf(app).getNextStartedActivity();
        }
        LeYuLoginAcitvity page = Robolectric.buildActivity(LeYuLoginAcitvity.class, login).setup().get();
        String phone = "13912345678";
        ((TextView) page.findViewById(com.zendevan.R.id.et_login_account)).setText(phone);
        run(4); // the page drops a click within 300 ms of the last one
        page.findViewById(com.zendevan.R.id.tv_get_verity_code).performClick();
        run(10);
        ((TextView) page.findViewById(com.zendevan.R.id.et_login_password)).setText(UserCenterStub.lastSmsCode(phone));
        print(page);
        page.findViewById(com.zendevan.R.id.btn_login_confirm).performClick();
        run(30);
        System.out.println("== logged in: " + UserManager.getInstance().isLoggedIn());
        print(main);
        server.stop();
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
