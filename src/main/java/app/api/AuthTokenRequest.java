/*
 * Encodes a single token string as field 1 of a Thrift struct, for sending only. The field is left
 * out when the token is null, so the output can be just the stop byte.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenRequest {
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  
  private String authenticationToken;

  public AuthTokenRequest(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  /**
   * A zero byte is the STOP field type the readers in this package check for, and it is written
   * via a TBinaryProtocol cast, so other protocols are rejected.
   */
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(AUTH_TOKEN_DESC);
      protocol.writeString(this.authenticationToken);
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
