/*
 * Serializes the arguments of a note update — a token at id 1, a Note at id 2 and an RteContent at
 * id 3 — as one binary-protocol struct, leaving out any argument that is null.
 */
package app.requests;

import app.note.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class NoteUpdateRequest {
  private static final TField authenticationTokenDescriptor = new TField("authenticationToken", TType.STRING, (short)1);
  
  private static final TField noteDescriptor = new TField("note", TType.STRUCT, (short)2);
  
  private static final TField resourcesUpdateRequestDescriptor = new TField("resourcesUpdateRequest", TType.STRUCT, (short)3);
  
  private String authenticationToken;
  
  private Note note;
  
  private RteContent resourcesUpdateRequest;
  
  /**
   * Keeps the references as given, so changes made to the Note or RteContent before write() show
   * up in the output.
   */
  public NoteUpdateRequest(String authenticationToken, Note note, RteContent resourcesUpdateRequest) {
    this.authenticationToken = authenticationToken;
    this.note = note;
    this.resourcesUpdateRequest = resourcesUpdateRequest;
  }
  
  /**
   * Fields go out in id order 1, 2, 3; for example, with only the token set, the output is the
   * token field followed by the stop byte. The nested structs are written by their own write(),
   * and the closing cast requires a TBinaryProtocol.
   */
  public void write(TProtocol protocol) throws TException {
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(authenticationTokenDescriptor);
      protocol.writeString(this.authenticationToken);
    } 
    if (this.note != null) {
      protocol.writeFieldBegin(noteDescriptor);
      this.note.write(protocol);
    } 
    if (this.resourcesUpdateRequest != null) {
      protocol.writeFieldBegin(resourcesUpdateRequestDescriptor);
      this.resourcesUpdateRequest.write(protocol);
    } 
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
