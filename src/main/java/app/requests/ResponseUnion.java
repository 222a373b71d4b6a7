/*
 * Decodes Thrift replies in three field layouts, chosen at construction, that share exception
 * types but not field ids. Layouts 0 and 1 carry only exceptions, while layout 2 adds a list of
 * RelatedContentSourcePreference at id 0. read() walks field headers until STOP, storing each
 * struct or list whose id and wire type match the layout and skipping the rest so the stream stays
 * aligned. The getters expose the decoded fields afterwards and return null for anything not read.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.List;

class ResponseUnion {
  /**
   * Filled from id 1 in layouts 0 and 2, and from id 2 in layout 1.
   */
  NoteSpec noteSpecException;
  /**
   * Holds the IdentifierException read from id 2 in layouts 0 and 2, or from id 1 in layout 1.
   */
  IdentifierException fileEntity;
  // Read in layouts 0 and 1.
  ParameterException parameterException;
  // Read in layout 2.
  List<RelatedContentSourcePreference> success;
  // Selects the field layout that read() expects: 0, 1 or 2.
  public int caseId;

  /**
   * 1 and 2 are kept; every other value becomes 0, so for example 5 reads as layout 0. The client
   * argument is not stored.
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
  
  /**
   * Returns null unless layout 2 met a list at id 0; layouts 0 and 1 have no id 0 case and skip
   * such a field. The list itself is returned, so changes made by the caller alter this object's
   * state.
   */
  List<RelatedContentSourcePreference> getSuccess() {
    return success;
  }

  // The IdentifierException of setUserFullName (layout 1).
  IdentifierException getError() {
    return fileEntity;
  }

  // The IdentifierException of associateOpenIDWithUser (layout 0).
  IdentifierException getOpenIdError() {
    return fileEntity;
  }

  /**
   * Each loop leaves only by returning at STOP or through an exception, so the case 0 and case 1
   * loops never fall into the next one despite having no break.
   */
  public void read(TProtocol protocol) throws TException {
    switch (this.caseId) {
      case 0:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == TType.STOP)
            return; 
          // Layout 0 has no id 0 case, so a field at id 0 is skipped and only exceptions are
          // recorded.
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 3:
              if (field.type == TType.STRUCT) {
                this.parameterException = new ParameterException();
                this.parameterException.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == TType.STRUCT) {
                this.fileEntity = new IdentifierException();
                this.fileEntity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 1:
              if (field.type == TType.STRUCT) {
                this.noteSpecException = new NoteSpec();
                this.noteSpecException.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
      case 1:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == TType.STOP)
            return; 
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            // Layouts 0 and 1 both put id 3 into parameterException, but they swap ids 1 and 2 between the
            // NoteSpec and the IdentifierException.
            case 3:
              if (field.type == TType.STRUCT) {
                this.parameterException = new ParameterException();
                this.parameterException.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == TType.STRUCT) {
                this.noteSpecException = new NoteSpec();
                this.noteSpecException.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 1:
              if (field.type == TType.STRUCT) {
                this.fileEntity = new IdentifierException();
                this.fileEntity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
      // Runs for caseId 2 and, since caseId is public and may be changed after construction, for
      // any value other than 0 or 1.
      default:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == TType.STOP)
            return; 
          // Layout 2 has no id 3. A ParameterException field would be skipped here, so success can
          // hold only the list.
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == TType.STRUCT) {
                this.fileEntity = new IdentifierException();
                this.fileEntity.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 1:
              if (field.type == TType.STRUCT) {
                this.noteSpecException = new NoteSpec();
                this.noteSpecException.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 0:
              // 15 is the list type. Exactly the declared count of RelatedContentSourcePreference structs is read,
              // and an empty list yields an empty ArrayList.
              if (field.type == TType.LIST) {
                // The element type from the header is not compared with STRUCT; each element is
                // decoded as a RelatedContentSourcePreference regardless. A second list field at
                // id 0 replaces the earlier list.
                TList list = protocol.readListBegin();
                this.success = new ArrayList<>(list.size);
                int i = 0;
                while (i < list.size) {
                  RelatedContentSourcePreference accountType = new RelatedContentSourcePreference();
                  accountType.read(protocol);
                  this.success.add(accountType);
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
