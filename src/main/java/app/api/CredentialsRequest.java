/*
 * Serializes an optional token string at id 1 and an optional nested Credentials struct at id 2 as
 * one Thrift struct, leaving out null fields. The result is write-only.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class CredentialsRequest {
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  
  private static final TField CREDENTIALS_DESC = new TField("credentials", TType.STRUCT, (short)2);
  
  private String authenticationToken;
  
  private Credentials credentials;

  public CredentialsRequest(String authenticationToken, Credentials credentials) {
    this.authenticationToken = authenticationToken;
    this.credentials = credentials;
  }

  /**
   * The token is written before the credentials, whose body is produced by Credentials.write right
   * after the id-2 header. The closing zero byte needs a TBinaryProtocol, otherwise the cast
   * throws.
   */
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(AUTH_TOKEN_DESC);
      protocol.writeString(this.authenticationToken);
    } 
    if (this.credentials != null) {
      protocol.writeFieldBegin(CREDENTIALS_DESC);
      this.credentials.write(protocol);
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
