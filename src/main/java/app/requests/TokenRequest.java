/*
 * Serializes a single authentication token as field id 1 of a Thrift binary-protocol struct.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class TokenRequest {
  private static final TField authenticationTokenDescriptor = new TField("authenticationToken", TType.STRING, (short)1);
  
  private String authenticationToken;
  
  public TokenRequest(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }
  
  /**
   * A null token yields just the stop byte, an empty struct. The protocol must be a
   * TBinaryProtocol, because the terminator is written through a cast.
   */
  public void write(TProtocol protocol) throws TException {
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(authenticationTokenDescriptor);
      protocol.writeString(this.authenticationToken);
    } 
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
