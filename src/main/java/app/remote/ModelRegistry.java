/*
 * Builds a lookup from model class to factory out of a set of registrations. Each Registration
 * pairs a RemoteModel subclass with the ModelFactory that serves it.
 */
package app.remote;

import androidx.annotation.NonNull;

import app.factory.ModelFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModelRegistry {

    /**
     * Raw map keyed by model class. When two registrations share a class, the one iterated last
     * wins, and the set's iteration order decides which one that is.
     */
    private final Map registrations;

    public ModelRegistry(@NonNull Set<Registration> registrationSet) {
        registrations = new HashMap<>();
        for (Registration registration : registrationSet) {
            registrations.put(registration.getModelClass(), registration.getFactory());
        }
    }

    public static class Registration {
        private final ModelFactory factory;
        private final Class modelClass;

        public <RemoteT extends RemoteModel> Registration(@NonNull Class<RemoteT> modelClass, @NonNull ModelFactory<Object> factory) {
            this.modelClass = modelClass;
            this.factory = factory;
        }

        final ModelFactory getFactory() {
            return this.factory;
        }

        final Class getModelClass() {
            return this.modelClass;
        }
    }
}
