/*
 * Supplies EventBus with subscriber methods found by reflection for classes that are not public,
 * and returns nothing for public ones. For each non-public class it collects the declared methods
 * annotated with Subscribe, copying thread mode, priority and sticky from the annotation.
 */
package cz.dalrodor.congresshome.lib.core.di;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.AbstractSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Lets the bus call the @Subscribe methods of non-public subscribers, such as the anonymous
 * observer that LoadActivity registers: their methods are made accessible before use.
 */
class AccessibleSubscriberIndex implements SubscriberInfoIndex {

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        if (Modifier.isPublic(subscriberClass.getModifiers())) {
            // With no info from the index, the bus looks up a public subscriber's methods by
            // itself.
            return null;
        }
        // The true flag asks the bus to go on to the superclass, since getDeclaredMethods sees
        // only this class's own methods.
        return new AbstractSubscriberInfo(subscriberClass, null, true) {
            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                List<SubscriberMethod> methods = new ArrayList<>();
                for (Method method : subscriberClass.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    // Only one-parameter methods qualify, and that parameter's type is the event
                    // type; others are skipped without error.
                    if (subscribe != null && method.getParameterTypes().length == 1) {
                        method.setAccessible(true);
                        methods.add(new SubscriberMethod(method, method.getParameterTypes()[0], subscribe.threadMode(), subscribe.priority(), subscribe.sticky()));
                    }
                }
                return methods.toArray(new SubscriberMethod[0]);
            }
        };
    }
}
