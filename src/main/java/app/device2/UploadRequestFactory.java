/*
 * Hands the converter base a new UploadRequest on every createRequest call.
 */
package app.device2;

import app.converter.EventConverter;
import app.input.RequestInput;
import app.request.UploadRequest;

public class UploadRequestFactory extends EventConverter {

    @Override
    public RequestInput createRequest() {
        return new UploadRequest();
    }
}
