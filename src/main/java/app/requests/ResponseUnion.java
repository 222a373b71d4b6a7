package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a reply in one of three layouts picked by caseId. Fields with unexpected ids or types
 * are skipped.
 */
class ResponseUnion {
  NoteSpec entity;
  IdentifierException fileEntity;
  /**
   * Holds a ParameterException after layouts 0 and 1 and a List of AccountType after layout 2, so
   * callers must cast according to caseId.
   */
  Object value;
  // Selects the field layout that read() expects: 0, 1 or 2.
  public int caseId;

  /**
   * caseId values 1 and 2 are kept as given; any other value becomes 0.
   */
  public ResponseUnion(com.evernote.thrift.TServiceClient client, int caseId) {
    this.caseId = caseId;
    if (caseId != 1) {
      if (caseId != 2) {
        this.caseId = 0;
        return;
      }
      this.caseId = 2;
      return;
    }
    this.caseId = 1;
  }
  
  public void read(TProtocol protocol) throws TException {
    switch (this.caseId) {
      case 0:
        while (true) {
          TField field = protocol.readFieldBegin();
          // Type 0 is the stop marker and the only exit from each loop, so no layout falls through
          // into the next.
          if (field.type == 0)
            return; 
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 3:
              if (field.type == 12) {
                this.value = new ParameterException();
                ((ParameterException)this.value).read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == 12) {
                this.fileEntity = new IdentifierException();
                this.fileEntity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 1:
              if (field.type == 12) {
                this.entity = new NoteSpec();
                this.entity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
      case 1:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == 0)
            return; 
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            // Layouts 0 and 1 both put id 3 into value, but they swap ids 1 and 2 between the
            // NoteSpec and the IdentifierException.
            case 3:
              if (field.type == 12) {
                this.value = new ParameterException();
                ((ParameterException)this.value).read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == 12) {
                this.entity = new NoteSpec();
                this.entity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 1:
              if (field.type == 12) {
                this.fileEntity = new IdentifierException();
                this.fileEntity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
      default:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == 0)
            return; 
          // Layout 2 has no id 3. A ParameterException field would be skipped here, so value can
          // hold only the list.
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == 12) {
                this.fileEntity = new IdentifierException();
                this.fileEntity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 1:
              if (field.type == 12) {
                this.entity = new NoteSpec();
                this.entity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 0:
              // 15 is the list type. Exactly the declared count of AccountType structs is read,
              // and an empty list yields an empty ArrayList.
              if (field.type == 15) {
                TList list = protocol.readListBegin();
                this.value = new ArrayList(list.size);
                int i = 0;
                while (i < list.size) {
                  AccountType accountType = new AccountType();
                  accountType.read(protocol);
                  ((List)this.value).add(accountType);
                  i++;
                } 
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
    } 
  }
}
