// Host stand-in: does for the app under Robolectric what Android and the host manager app do on
// a phone: creates MainService when it is started or bound, delivers its start intents, reports
// it running, hands activity results back, and waits for the app's background threads.
package com.samsung.accessory.triathlonmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.service.MainService;
import com.samsung.accessory.triathlonmgr.activity.TriathlonLaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class AppHost {
    public static final String PACKAGE = "com.samsung.accessory.triathlonmgr";

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<MainService> service;
    /** The phone app's call settings, there as on a phone. */
    public final CallSettingsProvider callSettings;
    /** The update servers, on this machine; they offer the installed version of this app. */
    public final UpdateServer updateServer;

    /**
     * Grants the app its own signature permissions, as Android does, and makes MainService
     * bindable; Android creates it on the first bind or start.
     */
    public AppHost() {
        shadowOf(app).grantPermissions(Manifest.permission.SIGNATURE, Manifest.permission.READ_STATUS);
        // the phone has a screen lock
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        callSettings = Robolectric.setupContentProvider(CallSettingsProvider.class, CallSettingsProvider.AUTHORITY);
        try {
            updateServer = new UpdateServer();
            updateServer.appVersions.put(PACKAGE, app.getPackageManager().getPackageInfo(PACKAGE, 0).versionCode);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IBTRemoteService.class.getName()).setPackage(PACKAGE),
                new ComponentName(app, MainService.class), new LazyBinder(this));
    }

    /** Launches the app for these earbuds as the host manager app does: TriathlonLaunchActivity. */
    public Activity launch(String address) {
        Robolectric.buildActivity(TriathlonLaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("deviceid", address)).setup();
        Activity main = open(shadowOf(app).getNextStartedActivity());
        idle();
        return main;
    }

    /** The next request of the activity to start an activity of this class, or null. */
    public static Intent startedFor(Activity activity, Class<? extends Activity> cls) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    /** Creates and shows the activity the intent names, as Android starts it. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Goes through the setup wizard the main screen opened on a new install as a user does:
     * ticks the licence, Next, Next, Done. Each page is handed to onPage once shown.
     */
    public void setupWizard(Activity main, Consumer<Activity> onPage) {
        Activity eula = open(shadowOf(main).getNextStartedActivityForResult().intent);
        onPage.accept(eula);
        eula.findViewById(R.id.eula_checkbox).performClick();
        eula.findViewById(R.id.buttonright).performClick();
        Intent toNotifications = shadowOf(eula).getNextStartedActivityForResult().intent;
        Activity notifications = open(toNotifications);
        waitFor(() -> ((ListView) notifications.findViewById(R.id.setupwizard_notification)).getCount() > 0);
        onPage.accept(notifications);
        notifications.findViewById(R.id.next_noti_buttonright).performClick();
        Intent toTips = shadowOf(notifications).getNextStartedActivityForResult().intent;
        Activity tips = open(toTips);
        onPage.accept(tips);
        tips.findViewById(R.id.device_noti_buttonright).performClick();
        deliverResult(notifications, toTips, tips);
        deliverResult(eula, toNotifications, notifications);
        deliverResultToActivity(main, 0, eula);
        idle();
    }

    /**
     * Delivers a system broadcast to the app's manifest receivers whose filters match it, data
     * included, as Android does (Robolectric's own delivery leaves out filters with data).
     */
    public void broadcastToManifestReceivers(Intent intent) {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (PACKAGE.equals(info.activityInfo.packageName)) {
                try {
                    ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                            .onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        idle();
    }

    public MainService service() {
        if (service == null) {
            service = Robolectric.buildService(MainService.class).create();
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, MainService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(info));
        }
        return service.get();
    }

    /** Runs what is due on the main thread and delivers the service intents started meanwhile. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            boolean forService = (component != null && component.getClassName().equals(MainService.class.getName()))
                    || PACKAGE.equals(started.getPackage());
            if (forService) {
                service().onStartCommand(started, 0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Lets time pass, on the main thread's clock too, until the condition holds, for at most ten
     * seconds of real time.
     */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Hands the result of a finished activity to the activity (not one of its fragments) that
     * asked for it with this request code.
     */
    public static void deliverResultToActivity(Activity caller, int requestCode, Activity finished) {
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }

    /** Hands the result of the activity opened by request to the fragment that asked for it. */
    public static void deliverResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
