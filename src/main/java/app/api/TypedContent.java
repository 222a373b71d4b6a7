/*
 * Carries three optional values, an IdentityType enum at id 1, a content string at id 2 and an
 * IdentityStatus enum at id 3, and converts them to and from Thrift binary form. Enums travel as
 * i32 codes: write sends getValue() and read maps the code back through findByValue. Null means
 * unset throughout, so read, write and equals all skip or match on null the same way.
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

public class TypedContent implements TBase<TypedContent> {
  private static final TField TYPE_DESC = new TField("type", TType.I32, (short)1);
  
  private static final TField CONTENT_DESC = new TField("content", TType.STRING, (short)2);
  
  private static final TField STATUS_DESC = new TField("status", TType.I32, (short)3);
  
  private IdentityType type;
  
  private String content;
  
  private IdentityStatus status;

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof TypedContent))
      return false; 
    if (this == other)
      return true; 
    TypedContent typedContent = (TypedContent)other;
    boolean thisSet = isSetType();
    boolean otherSet = typedContent.isSetType();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.type.equals(typedContent.type))
        return false; 
    } 
    thisSet = isSetContent();
    otherSet = typedContent.isSetContent();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.content.equals(typedContent.content))
        return false; 
    } 
    thisSet = isSetStatus();
    otherSet = typedContent.isSetStatus();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.status.equals(typedContent.status))
        return false; 
    } 
    return true;
  }

  /**
   * A constant hash stays consistent with equals whichever fields are set.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public String getContent() {
    return this.content;
  }

  public IdentityStatus getStatus() {
    return this.status;
  }

  public IdentityType getType() {
    return this.type;
  }

  public boolean isSetContent() {
    return (this.content != null);
  }

  public boolean isSetStatus() {
    return (this.status != null);
  }

  public boolean isSetType() {
    return (this.type != null);
  }

  /**
   * Accepts ids 1 and 3 only as type 8 (i32) and id 2 only as type 11 (string); every other
   * combination is skipped whole. If findByValue returns null for a code, that field reads as
   * unset. Fields missing from the input keep their prior values, and a repeated id overwrites the
   * earlier one.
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
          if (fieldId != 3) {
            TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
          } else if (fieldType == 8) {
            this.status = IdentityStatus.findByValue(protocol.readI32());
          } else {
            TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
          } 
        } else if (fieldType == 11) {
          this.content = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        } 
      } else if (fieldType == 8) {
        this.type = IdentityType.findByValue(protocol.readI32());
      } else {
        TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
      } 
    } 
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Only false has an effect, clearing content; true leaves a null field unset.
   */
  public void setContentIsSet(boolean isSet) {
    if (!isSet)
      this.content = null; 
  }

  public void setStatus(IdentityStatus status) {
    this.status = status;
  }

  /**
   * Passing false clears status; true changes nothing.
   */
  public void setStatusIsSet(boolean isSet) {
    if (!isSet)
      this.status = null; 
  }

  public void setType(IdentityType type) {
    this.type = type;
  }

  /**
   * Passing false clears type; true changes nothing.
   */
  public void setTypeIsSet(boolean isSet) {
    if (!isSet)
      this.type = null; 
  }

  /**
   * Emits only non-null fields, in order type, content, status, each enum as its i32 code. It
   * closes with the stop byte written through a TBinaryProtocol cast, so any other protocol type
   * throws ClassCastException.
   */
  @Override
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (isSetType()) {
      protocol.writeFieldBegin(TYPE_DESC);
      protocol.writeI32(this.type.getValue());
    } 
    if (isSetContent()) {
      protocol.writeFieldBegin(CONTENT_DESC);
      protocol.writeString(this.content);
    } 
    if (isSetStatus()) {
      protocol.writeFieldBegin(STATUS_DESC);
      protocol.writeI32(this.status.getValue());
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
