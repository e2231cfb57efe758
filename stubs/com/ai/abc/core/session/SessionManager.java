// Stand-in for the framework's SessionManager: a per-thread session holder; nothing fills it in this service, so getSession() is null unless set.
package com.ai.abc.core.session;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final ThreadLocal<Session> session = new ThreadLocal<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public Session getSession() {
        return session.get();
    }

    public void setSession(Session newSession) {
        if (newSession == null) {
            session.remove();
        } else {
            session.set(newSession);
        }
    }
}
