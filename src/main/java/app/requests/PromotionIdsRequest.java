/*
 * Serializes a token at id 1 and a list of promotion id strings at id 2 as a binary-protocol
 * struct, leaving out any field that is null.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Iterator;
import java.util.List;

class PromotionIdsRequest {
  private static final TField authenticationTokenDescriptor = new TField("authenticationToken", TType.STRING, (short)1);
  
  private static final TField promotionIdsDescriptor = new TField("promotionIds", TType.LIST, (short)2);
  
  private String authenticationToken;
  
  private List<String> promotionIds;
  
  public PromotionIdsRequest(String authenticationToken, List<String> promotionIds) {
    this.authenticationToken = authenticationToken;
    this.promotionIds = promotionIds;
  }
  
  public void write(TProtocol protocol) throws TException {
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(authenticationTokenDescriptor);
      protocol.writeString(this.authenticationToken);
    } 
    // An empty list still produces the field and a header with count 0 and no elements; only a
    // null list drops field 2.
    if (this.promotionIds != null) {
      protocol.writeFieldBegin(promotionIdsDescriptor);
      // Writing the header bytes directly matches what the binary protocol emits for a list begin,
      // and no end marker follows the elements. For ["a","b"] the output is byte 11, int 2, then
      // the two strings.
      int size = this.promotionIds.size();
      // list header: element type (string) and element count
      TBinaryProtocol binaryProtocol = (TBinaryProtocol)protocol;
      binaryProtocol.writeByte((byte)11);
      binaryProtocol.writeI32(size);
      Iterator<String> iterator = this.promotionIds.iterator();
      while (iterator.hasNext()) {
        String promotionId = iterator.next();
        protocol.writeString(promotionId);
      } 
    } 
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
