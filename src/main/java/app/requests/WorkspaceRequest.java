/*
 * Serializes a token at id 1 and a Workspace struct at id 2 as one binary-protocol struct, leaving
 * out whichever is null.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import app.workspace.Workspace;

class WorkspaceRequest {
  private static final TField authenticationTokenDescriptor = new TField("authenticationToken", TType.STRING, (short)1);
  
  private static final TField workspaceDescriptor = new TField("workspace", TType.STRUCT, (short)2);
  
  private String authenticationToken;
  
  private Workspace workspace;
  
  public WorkspaceRequest(String authenticationToken, Workspace workspace) {
    this.authenticationToken = authenticationToken;
    this.workspace = workspace;
  }
  
  /**
   * Fields are written in id order, and the Workspace's own write() emits its nested content; the
   * stop byte written here closes the outer struct. Any protocol other than TBinaryProtocol makes
   * the cast throw ClassCastException.
   */
  public void write(TProtocol protocol) throws TException {
    if (this.authenticationToken != null) {
      protocol.writeFieldBegin(authenticationTokenDescriptor);
      protocol.writeString(this.authenticationToken);
    } 
    if (this.workspace != null) {
      protocol.writeFieldBegin(workspaceDescriptor);
      this.workspace.write(protocol);
    } 
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
