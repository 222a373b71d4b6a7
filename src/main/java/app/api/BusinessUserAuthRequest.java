/*
 * Writes a Thrift struct with an optional token string at id 1 and an optional nested
 * BusinessUserFilter at id 2, then a stop byte. Each field is omitted when null. Nothing here
 * reads the struct back.
 */
package app.api;

import app.note.BusinessUserFilter;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class BusinessUserAuthRequest {
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField BUSINESS_FILTER_DESC = new TField("businessUserFilter", TType.STRUCT, (short)2);
  private String authenticationToken;
  private BusinessUserFilter businessUserFilter;

  public BusinessUserAuthRequest(String authenticationToken, BusinessUserFilter businessUserFilter) {
    this.authenticationToken = authenticationToken;
    this.businessUserFilter = businessUserFilter;
  }

  /**
   * Field order follows the ids, token before filter. The cast before the stop byte requires a
   * TBinaryProtocol.
   */
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(AUTH_TOKEN_DESC);
      protocol.writeString(this.authenticationToken);
    } 
    if (this.businessUserFilter != null) {
      protocol.writeFieldBegin(BUSINESS_FILTER_DESC);
      // The filter encodes its own body into the same protocol, so that body follows the id-2
      // header directly and comes before this struct's stop byte.
      this.businessUserFilter.write(protocol);
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
