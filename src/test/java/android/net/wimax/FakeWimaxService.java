package android.net.wimax;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system WiMAX service as a test hands it in: records each call as "name[args]" and answers
 * what the test put in answers (false or 0 by default), or throws RemoteException when fail is set.
 */
class FakeWimaxService implements InvocationHandler {
    final List<String> calls = new ArrayList<String>();
    final Map<String, Object> answers = new HashMap<String, Object>();
    boolean fail;
    final IWimaxManager service = (IWimaxManager) Proxy.newProxyInstance(
            IWimaxManager.class.getClassLoader(), new Class<?>[] {IWimaxManager.class}, this);

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A call without arguments is recorded by name alone, e.g. getWimaxEnabledStatus. Others
        // get deepToString of the arguments, e.g. connect[nsp, , user, pw].
        calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
        // The call is recorded before failing, so tests still see what was attempted.
        if (fail) {
            throw new RemoteException();
        }
        Object answer = answers.get(method.getName());
        // A proxy cannot return null for a primitive, so unset boolean and int answers become
        // false and 0. Other types come back null.
        if (answer == null && method.getReturnType() == boolean.class) {
            return false;
        }
        if (answer == null && method.getReturnType() == int.class) {
            return 0;
        }
        return answer;
    }

    /** The host's context: getSystemService("WiMax") gives a WimaxManager over this service. */
    Context hostContext(Context base) {
        // This manager shares the recording service, so the tracker's calls through the host
        // context show up in calls.
        final WimaxManager manager = new WimaxManager(service, new Handler(Looper.getMainLooper()));
        return new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                return "WiMax".equals(name) ? manager : super.getSystemService(name);
            }
        };
    }
}
