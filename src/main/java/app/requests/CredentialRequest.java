/*
 * Serializes an authentication token and an OpenIdCredential as a Thrift binary-protocol struct
 * with field ids 1 and 2, writing only the fields that are non-null.
 */
package app.requests;

import app.note.OpenIdCredential;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class CredentialRequest {
  private static final TField authenticationTokenDescriptor = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField credentialDescriptor = new TField("credential", TType.STRUCT, (short)2);
  
  private String authenticationToken;
  
  private OpenIdCredential credential;
  
  /**
   * Keeps both references as given; either may be null, which drops that field from write().
   */
  public CredentialRequest(String authenticationToken, OpenIdCredential credential) {
    this.authenticationToken = authenticationToken;
    this.credential = credential;
  }
  
  /**
   * writeFieldBegin emits the type byte and 16-bit id from each descriptor, in the order 1 then 2.
   * The protocol must be a TBinaryProtocol, or the cast before the terminator throws
   * ClassCastException.
   */
  public void write(TProtocol protocol) throws TException {
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(authenticationTokenDescriptor);
      protocol.writeString(this.authenticationToken);
    } 
    if (this.credential != null) {
      protocol.writeFieldBegin(credentialDescriptor);
      this.credential.write(protocol);
    } 
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
