/*
 * Carries a login name string at id 1 and a nested OpenIdCredential struct at id 2, both optional,
 * and converts them to and from Thrift binary form. read and write leave the credential's body to
 * OpenIdCredential itself; this struct only frames it with a field header. Equality follows the
 * same null-as-unset rule as serialization.
 */
package app.api;

import app.note.OpenIdCredential;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class UsernameOpenIdLogin implements TBase<UsernameOpenIdLogin> {
  private static final TField USERNAME_DESC = new TField("usernameOrEmail", TType.STRING, (short)1);
  
  private static final TField OPEN_ID_DESC = new TField("openIdCredential", TType.STRUCT, (short)2);
  
  private String usernameOrEmail;
  
  private OpenIdCredential openIdCredential;

  /**
   * A field unset on both sides matches and set on only one side fails. The second field's
   * comparison relies on OpenIdCredential.equals, so that method's rules decide whether two
   * credentials match.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof UsernameOpenIdLogin))
      return false; 
    if (this == other)
      return true; 
    UsernameOpenIdLogin usernameOpenIdLogin = (UsernameOpenIdLogin)other;
    boolean thisSet = isSetUsernameOrEmail();
    boolean otherSet = usernameOpenIdLogin.isSetUsernameOrEmail();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.usernameOrEmail.equals(usernameOpenIdLogin.usernameOrEmail))
        return false; 
    } 
    thisSet = isSetOpenIdCredential();
    otherSet = usernameOpenIdLogin.isSetOpenIdCredential();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet)
        return false; 
      if (!this.openIdCredential.equals(usernameOpenIdLogin.openIdCredential))
        return false; 
    } 
    return true;
  }

  /**
   * Returning 0 for every instance agrees with equals for any combination of set fields.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public OpenIdCredential getOpenIdCredential() {
    return this.openIdCredential;
  }

  public String getUsernameOrEmail() {
    return this.usernameOrEmail;
  }

  public boolean isSetOpenIdCredential() {
    return (this.openIdCredential != null);
  }

  public boolean isSetUsernameOrEmail() {
    return (this.usernameOrEmail != null);
  }

  /**
   * Takes id 1 only as type 11 (string) and id 2 only as type 12 (struct); other ids and
   * mismatched types are skipped with TProtocolUtil.skip. The new credential is assigned before it
   * reads itself, so an exception inside its read leaves a partly filled object in the field.
   * Fields absent from the input keep their prior values.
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
        } else if (fieldType == 12) {
          OpenIdCredential openIdCredential = new OpenIdCredential();
          this.openIdCredential = openIdCredential;
          openIdCredential.read(protocol);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        } 
      } else if (fieldType == 11) {
        this.usernameOrEmail = protocol.readString();
      } else {
        TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
      } 
    } 
  }

  public void setOpenIdCredential(OpenIdCredential openIdCredential) {
    this.openIdCredential = openIdCredential;
  }

  /**
   * Passing false clears the credential; true leaves it as it is.
   */
  public void setOpenIdCredentialIsSet(boolean isSet) {
    if (!isSet)
      this.openIdCredential = null; 
  }

  public void setUsernameOrEmail(String usernameOrEmail) {
    this.usernameOrEmail = usernameOrEmail;
  }

  /**
   * Passing false clears the name; true cannot mark a null name as set.
   */
  public void setUsernameOrEmailIsSet(boolean isSet) {
    if (!isSet)
      this.usernameOrEmail = null; 
  }

  /**
   * Writes the name first, then the credential's header and the body produced by its own write,
   * then the stop byte. The protocol must be a TBinaryProtocol for the final cast.
   */
  @Override
  public void write(TProtocol protocol) throws TException {
    Objects.requireNonNull(protocol);
    if (isSetUsernameOrEmail()) {
      protocol.writeFieldBegin(USERNAME_DESC);
      protocol.writeString(this.usernameOrEmail);
    } 
    if (isSetOpenIdCredential()) {
      protocol.writeFieldBegin(OPEN_ID_DESC);
      this.openIdCredential.write(protocol);
    } 
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
