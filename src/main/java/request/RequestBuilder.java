/*
 * Holds the shared request state that GetRequest and PostRequest read when building. Each setter
 * stores one value and returns this cast to T, so chained calls keep the subclass type.
 */
package request;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RequestBuilder<T extends RequestBuilder> {
    String url;
    Object tag;
    Map<String, String> queryParams;
    Map<String, String> headers;
    String stringBody;
    JSONObject jsonObject=null;
    JsonObject jsonElement =null;
    boolean rawBody=false;
    // plain-text body, sent as text/plain
    String mediaType=null;



    public T setStringBody(String stringBody) {
        this.stringBody = stringBody;
        return (T)this;
    }


    /**
     * The first header creates an insertion-ordered map seeded with a User-Agent value; adding
     * User-Agent later replaces it, and a repeated key keeps only its last value.
     */
    public T  addHeader(String key, String val) {
        if(headers == null) {
            headers = new LinkedHashMap<>();
            headers.put("User-Agent","EDAMVersion=V2");
        }
        headers.put(key, val);
        return (T)this;
    }
    public T setRawBody(boolean rawBody) {
        this.rawBody = rawBody;
        return (T)this;
    }
    public T setJsonElement(JsonObject jsonElement) {
        this.jsonElement = jsonElement;
        return (T)this;
    }
    public T setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return (T)this;
    }
    /**
     * Insertion order is kept, and a repeated key overwrites the earlier value.
     */
    public T addQueryParam(String key, String val) {
        if(queryParams == null) {
            queryParams = new LinkedHashMap<>();
        }
        queryParams.put(key, val);
        return (T)this;
    }


    public T setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return (T)this;
    }
    public  T setTag(Object tag) {
        this.tag = tag;
        return (T)this;
    }
    public T setUrl(String url) {
        this.url = url;
        return (T)this;
    }
}
