package binder;

import com.evernote.ServiceBinder;

/** The process's service binder. */
public class ServiceBinderImpl implements ServiceBinder {
}
