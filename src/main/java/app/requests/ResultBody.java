/*
 * Decodes a Thrift reply that carries no result value, only up to three exceptions: id 1 as
 * IdentifierException, id 2 as NoteSpec and id 3 as ParameterException. read() walks field headers
 * until STOP, skipping unknown ids or mismatched wire types so the stream stays aligned. After it
 * returns, null in all three fields means that no matching exception struct was read.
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

class ResultBody {
  ParameterException parameterException;
  NoteSpec noteSpecException;
  IdentifierException identifierException;

  /**
   * The client argument is not kept.
   */
  ResultBody(com.evernote.thrift.TServiceClient client) {
  }
  
  public void read(TProtocol protocol) throws TException {
    while (true) {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
        break; 
      // Id 0, like any unlisted id, falls to the default branch and is skipped. A repeated id
      // overwrites the earlier exception.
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
            this.noteSpecException = new NoteSpec();
            this.noteSpecException.read(protocol);
            break;
          } 
          TProtocolUtil.skip(protocol, field.type, 2147483647);
          break;
        case 1:
          if (field.type == TType.STRUCT) {
            this.identifierException = new IdentifierException();
            this.identifierException.read(protocol);
            break;
          } 
          TProtocolUtil.skip(protocol, field.type, 2147483647);
          break;
      } 
    } 
  }
}
