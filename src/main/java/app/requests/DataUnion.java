/*
 * Decodes a Thrift reply whose result depends on a layout number fixed at construction: layout 0
 * takes a Note struct at field id 0, and layout 1 takes a list of Promotion structs there. Both
 * layouts fill the same three exception fields from ids 1 to 3, but ids 2 and 3 map to opposite
 * exception types. read() must run before the getters, which return null until a matching field
 * has been decoded.
 */
package app.requests;

import app.note.Note;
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

class DataUnion {
  /**
   * Each exception field stays null unless read() meets a struct at its id. read() never clears
   * fields, so a second read into one instance keeps values from the first pass.
   */
  NoteSpec noteSpecException;
  ParameterException parameterException;
  IdentifierException identifierException;
  /**
   * Holds a Note after layout 0 and a List of Promotion after layout 1, so callers must cast
   * according to caseId.
   */
  Object value;
  // Selects the field layout that read() expects: 0 or 1.
  public int caseId;

  /**
   * Only 1 is kept; any other value, including negatives, becomes layout 0, so for example 7 reads
   * as layout 0. The client argument is not stored.
   */
  public DataUnion(com.evernote.thrift.TServiceClient client, int caseId) {
    this.caseId = caseId;
    if (caseId != 1) {
      this.caseId = 0;
      return;
    }
    this.caseId = 1;
  }
  
  /**
   * Returns null before read() or when layout 0 saw no struct at id 0; once layout 1 has stored a
   * list, this cast throws ClassCastException.
   */
  Note getSuccess() {
    return (Note) value;
  }

  /**
   * After layout 0 has stored a Note, this cast throws ClassCastException; the elements themselves
   * are not checked by the cast.
   */
  @SuppressWarnings("unchecked")
  List<Promotion> getPromotions() {
    return (List<Promotion>) value;
  }

  /**
   * Loops over field headers until the STOP field. A known id is accepted only with its expected
   * wire type, and anything else, including unknown ids, is skipped with the maximum int as depth
   * limit so the stream stays aligned for the next header. Each loop leaves only by returning at
   * STOP or through an exception, so the layout 0 loop never runs on into the default branch.
   */
  public void read(TProtocol protocol) throws TException {
    switch (this.caseId) {
      case 0:
        while (true) {
          TField field = protocol.readFieldBegin();
          if (field.type == TType.STOP)
            return; 
          // Layout 0 maps id 1 to NoteSpec, id 2 to IdentifierException and id 3 to
          // ParameterException; layout 1 swaps the types at ids 2 and 3.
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
                this.value = new Note();
                ((Note)this.value).read(protocol);
                break;
              }  
              TProtocolUtil.skip(protocol, field.type, 2147483647);
              break;
          } 
        }

      // Runs for caseId 1 and, because caseId is a public field that can be reassigned after
      // construction, for any value other than 0.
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
              // 15 is the list type. Capacity comes from the declared size, and exactly that many
              // Promotion structs are read; an empty list yields an empty ArrayList.
              if (field.type == TType.LIST) {
                // The element type from the header is not compared with STRUCT; every element is
                // decoded as a Promotion. For a count of 3, three Promotion.read calls consume the
                // list, and a second id 0 list replaces the first.
                TList list = protocol.readListBegin();
                this.value = new ArrayList(list.size);
                int i = 0;
                while (i < list.size) {
                  Promotion participant = new Promotion();
                  participant.read(protocol);
                  ((List)this.value).add(participant);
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
