/*
 * Supplies the converter base with a new ConfigRequest each time createRequest is called.
 */
package app.device2;

import app.converter.EventConverter;
import app.input.RequestInput;
import app.request.ConfigRequest;

public class ConfigRequestFactory extends EventConverter {

    @Override
    public RequestInput createRequest() {
        return new ConfigRequest();
    }
}
