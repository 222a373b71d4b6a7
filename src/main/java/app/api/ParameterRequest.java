/*
 * Writes a Thrift struct with an optional token string at id 1 and an optional nested
 * ExpungeUserParam at id 2, omitting null values and ending with the stop byte.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class ParameterRequest {
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  
  /**
   * In the binary encoding only the id 2 and the STRUCT type of this descriptor are written, not
   * its name.
   */
  private static final TField PARAMETERS_DESC = new TField("para", TType.STRUCT, (short)2);
  
  private String authenticationToken;
  
  private ExpungeUserParam parameters;

  public ParameterRequest(String authenticationToken, ExpungeUserParam parameters) {
    this.authenticationToken = authenticationToken;
    this.parameters = parameters;
  }

  /**
   * The parameters write their own body right after the id-2 header. The protocol must be a
   * TBinaryProtocol for the cast that writes the closing byte.
   */
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(AUTH_TOKEN_DESC);
      protocol.writeString(this.authenticationToken);
    } 
    if (this.parameters != null) {
      protocol.writeFieldBegin(PARAMETERS_DESC);
      this.parameters.write(protocol);
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
