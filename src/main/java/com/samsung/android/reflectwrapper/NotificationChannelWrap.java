/*
 * Reads sound, vibration and importance settings from a notification channel obtained
 * reflectively. Each getter calls getChannel on the given object, then the named getter on that
 * channel, both through callClassAndMethod, which looks up a public no-argument method by name,
 * logs it and invokes it. Reflection exceptions from either step reach the caller, while
 * suppressAlertingDueToGrouping goes through ReflectUtil.callMethod instead.
 */
package com.samsung.android.reflectwrapper;

import android.app.Notification;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationChannelWrap {
   private static final String TAG = "NotificationChannelWrap";

   public static Uri getSound(Object object)
          throws NoSuchMethodException, InvocationTargetException,
                 IllegalAccessException, IllegalArgumentException, Exception{

         // A null channel here would make the next call throw NullPointerException at
         // object.getClass().
         Object channel = callClassAndMethod(object, "getChannel");
         return (Uri) callClassAndMethod(channel, "getSound");
   }

   public static boolean shouldVibrate(Object object)
          throws NoSuchMethodException, InvocationTargetException,
                 IllegalAccessException, IllegalArgumentException, Exception{

         Object channel = callClassAndMethod(object, "getChannel");
         return (boolean)callClassAndMethod(channel, "shouldVibrate");
   }

   public static int getImportance(Object object)
          throws NoSuchMethodException, InvocationTargetException,
                 IllegalAccessException, IllegalArgumentException, Exception{

         Object channel = callClassAndMethod(object, "getChannel");
         return (int)callClassAndMethod(channel, "getImportance");
   }

    public static Object callClassAndMethod(Object object, String methodName)
          throws NoSuchMethodException, InvocationTargetException,
                 IllegalAccessException, Exception{

          // getMethod finds only public methods, inherited ones included, and with no parameter
          // types it matches only the zero-argument overload.
          Method method = object.getClass().getMethod(methodName);

          Log.d(TAG, "Call class : " + object.getClass().getName() + " / method : " + methodName);

          return method.invoke(object);
     }

    public static boolean suppressAlertingDueToGrouping(Notification notification) throws Exception {
        return (boolean)ReflectUtil.callMethod(notification, "suppressAlertingDueToGrouping");
    }
}
