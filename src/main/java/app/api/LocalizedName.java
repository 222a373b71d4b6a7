/*
 * Holds a name as two optional strings, zh at id 1 and en at id 2, and converts it to and from
 * Thrift binary form. Null means unset everywhere: read fills only the fields it finds with the
 * string type, write emits only non-null fields, and equals treats two unset values as a match.
 * The ids in the descriptors must stay aligned with the ids tested in read.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class LocalizedName implements TBase<LocalizedName> {
  private static final TField ZH_DESC = new TField("zh", TType.STRING, (short)1);
  
  private static final TField EN_DESC = new TField("en", TType.STRING, (short)2);
  
  private String zh;
  
  private String en;

  /**
   * For each field, both unset counts as equal and only one unset as unequal; the strings are
   * compared only when both are set. For example, (zh "a", en null) equals another (zh "a", en
   * null) but not (zh "a", en "b").
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof LocalizedName))
      return false; 
    if (this == other)
      return true; 
    LocalizedName localizedName = (LocalizedName)other;
    boolean thisSet = isSetZh();
    boolean otherSet = localizedName.isSetZh();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.zh.equals(localizedName.zh))
        return false; 
    } 
    thisSet = isSetEn();
    otherSet = localizedName.isSetEn();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.en.equals(localizedName.en))
        return false; 
    } 
    return true;
  }

  /**
   * A constant keeps equal objects on equal hash codes whichever fields are set.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public String getEn() {
    return this.en;
  }

  public String getZh() {
    return this.zh;
  }

  public boolean isSetEn() {
    return (this.en != null);
  }

  public boolean isSetZh() {
    return (this.zh != null);
  }

  /**
   * Loops until a field of type 0 (STOP) arrives. Ids 1 and 2 are kept only with type 11 (string);
   * anything else is skipped whole so the stream stays aligned. A repeated id overwrites the
   * earlier value, and fields absent from the input keep what they held before.
   */
  @Override
  public void read(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    while (true) {
      TField field = protocol.readFieldBegin();
      byte fieldType = field.type;
      if (fieldType == 0)
        return; 
      int fieldId = field.id;
      if (fieldId != 1) {
        if (fieldId != 2) {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 11) {
          this.en = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        } 
      } else if (fieldType == 11) {
        this.zh = protocol.readString();
      } else {
        TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
      } 
    } 
  }

  public void setEn(String en) {
    this.en = en;
  }

  /**
   * Only false has an effect, clearing en; true cannot turn a null field into a set one.
   */
  public void setEnIsSet(boolean isSet) {
    if (!isSet)
      this.en = null; 
  }

  public void setZh(String zh) {
    this.zh = zh;
  }

  public void setZhIsSet(boolean isSet) {
    if (!isSet)
      this.zh = null; 
  }

  /**
   * Emits zh then en in id order, each only if non-null. The stop byte needs a TBinaryProtocol
   * because it is written through a cast.
   */
  @Override
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (isSetZh()) {
      protocol.writeFieldBegin(ZH_DESC);
      protocol.writeString(this.zh);
    } 
    if (isSetEn()) {
      protocol.writeFieldBegin(EN_DESC);
      protocol.writeString(this.en);
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
