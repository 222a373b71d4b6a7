/*
 * Writes a Thrift struct holding one optional string token at id 1. Only writing is supported. A
 * null token gives an empty struct made of just the terminating stop byte.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenHolder {
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  
  private String authenticationToken;

  public AuthTokenHolder(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  /**
   * The protocol must be a TBinaryProtocol. The terminating zero byte is written through a cast,
   * which throws ClassCastException for any other protocol type.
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
