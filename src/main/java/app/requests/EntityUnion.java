/*
 * Decodes a Thrift reply whose field id 0 carries an OAuthCredential and whose ids 1 to 3 carry
 * exceptions, using one of two field layouts chosen by caseId at construction. read() walks field
 * headers until STOP, storing each recognised struct and skipping unknown ids or unexpected wire
 * types so the stream stays aligned. The results stay in package-visible fields for the caller to
 * check after read() returns.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

/**
 * Like DataUnion, but field 0 is an OAuthCredential in both layouts. The layouts differ only in which
 * exception type ids 2 and 3 carry.
 */
class EntityUnion {
  /**
   * Set from id 1 in both layouts. Like the other result fields, it stays null when that id is
   * absent and is not cleared by a later read().
   */
  NoteSpec noteSpecException;
  ParameterException parameterException;
  /**
   * Holds the OAuthCredential decoded from id 0; it stays null when no struct arrived at that id.
   */
  OAuthCredential success;
  IdentifierException identifierException;
  // Selects the field layout that read() expects: 0 or 1.
  public int caseId;

  /**
   * Only 1 is kept; every other value, such as 0, 2 or -1, becomes layout 0. The client argument
   * is not stored.
   */
  public EntityUnion(com.evernote.thrift.TServiceClient client, int caseId) {
    this.caseId = caseId;
    if (caseId != 1) {
      this.caseId = 0;
      return;
    }
    this.caseId = 1;
  }
  
  /**
   * Each loop exits only by returning at the STOP field or through a thrown TException, so the
   * layout 0 loop never runs on into the default branch despite having no break.
   */
  public void read(TProtocol protocol) throws TException {
    switch (this.caseId) {
      case 0:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == TType.STOP)
            return; 
          switch (field.id) {
            default:
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            // Layout 0 stores id 3 as an IdentifierException and id 2 as a ParameterException. A
            // matching id with a non-struct type is skipped, and the field stays as it was.
            case 3:
              if (field.type == TType.STRUCT) {
                this.identifierException = new IdentifierException();
                this.identifierException.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
            case 2:
              if (field.type == TType.STRUCT) {
                this.parameterException = new ParameterException();
                this.parameterException.read(protocol);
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
              if (field.type == TType.STRUCT) {
                this.success = new OAuthCredential();
                this.success.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
      // Runs for caseId 1 and, because caseId is public and can be reassigned after construction,
      // for any value other than 0.
      default:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == TType.STOP)
            return; 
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
                this.identifierException = new IdentifierException();
                this.identifierException.read(protocol);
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
              if (field.type == TType.STRUCT) {
                this.success = new OAuthCredential();
                this.success.read(protocol);
                break;
              } 
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        } 
    } 
  }
}
