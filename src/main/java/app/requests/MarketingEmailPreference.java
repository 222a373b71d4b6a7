/*
 * A Thrift struct with one optional enum field at id 1, carried on the wire as a 32-bit integer; a
 * null field counts as unset. read() and write() convert between the enum and the wire value
 * through MarketingEmailType.findByValue and getValue. equals() compares the set state before
 * comparing the values.
 */
package app.requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class MarketingEmailPreference implements TBase<MarketingEmailPreference> {
  private static final TField marketingEmailTypeDescriptor = new TField("marketingEmailType", TType.I32, (short)1);
  
  private MarketingEmailType marketingEmailType;
  
  /**
   * Null or a foreign type gives false. Two instances that both lack the field are equal, one set
   * and one unset are not, and otherwise the enum values decide.
   */
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof MarketingEmailPreference))
      return false; 
    if (this == object)
      return true; 
    MarketingEmailPreference other = (MarketingEmailPreference)object;
    boolean thisSet = isSetMarketingEmailType();
    boolean otherSet = other.isSetMarketingEmailType();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false;
      if (!this.marketingEmailType.equals(other.marketingEmailType))
        return false;
    }
    return true;
  }
  
  public MarketingEmailType getMarketingEmailType() {
    return this.marketingEmailType;
  }
  
  /**
   * The constant 0 keeps the equals/hashCode contract for every instance, because any two equal
   * objects trivially share it.
   */
  @Override
  public int hashCode() {
    return 0;
  }
  
  public boolean isSetMarketingEmailType() {
    return (this.marketingEmailType != null);
  }
  
  /**
   * Fields other than id 1, and id 1 with a type other than I32, are skipped. A later id 1 in the
   * same struct overwrites an earlier one.
   */
  @Override
  public void read(TProtocol protocol) throws TException {
    while (true) {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
        break; 
      short id = field.id;
      if (id != 1) {
        TProtocolUtil.skip(protocol, field.type, 2147483647);
        continue;
      } 
      if (field.type == TType.I32) {
        this.marketingEmailType = MarketingEmailType.findByValue(protocol.readI32());
        continue;
      } 
      TProtocolUtil.skip(protocol, field.type, 2147483647);
    } 
  }
  
  public void setMarketingEmailType(MarketingEmailType marketingEmailType) {
    this.marketingEmailType = marketingEmailType;
  }
  
  /**
   * Passing true has no effect, because the set state is derived from nullness; only false changes
   * anything, by clearing the value.
   */
  public void setMarketingEmailTypeIsSet(boolean isSet) {
    if (!isSet)
      this.marketingEmailType = null; 
  }
  
  /**
   * An unset field writes only the stop byte, giving an empty struct. The protocol must be a
   * TBinaryProtocol for the final cast.
   */
  @Override
  public void write(TProtocol protocol) throws TException {
    if (isSetMarketingEmailType()) {
      protocol.writeFieldBegin(marketingEmailTypeDescriptor);
      protocol.writeI32(this.marketingEmailType.getValue());
    } 
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
