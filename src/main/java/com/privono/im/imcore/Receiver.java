/*
 * Turns length-prefixed protobuf frames from the socket into JSON and passes them on. Each handler
 * takes the raw frame as args[0] and unwraps it with processReceivedBytes. It then branches on
 * whether the Packet's message type is REQUEST, meaning the server sent it unprompted, or any
 * other type, which is handled as the reply to a client request. A result goes either to
 * imClient.onReceiveMsg as an event shaped {code, event_type, content:{type, body}}, or to
 * socketClient.setJsonResult keyed by the packet's requestId. Sender supplies the login request id
 * and the map from group request ids to operation names, and it sends push receipts, while isLogin
 * holds the latest login outcome.
 */
package com.privono.im.imcore;

import android.util.Log;

import com.privono.im.imcore.AESRSA.AES;
import com.privono.im.imcore.AESRSA.RSA;
import com.privono.im.imcore.IMProtocol.ChatMessage;
import com.privono.im.imcore.IMProtocol.ImGroup;
import com.privono.im.imcore.IMProtocol.ImMessage;
import com.privono.im.imcore.IMProtocol.ImMessageHis;
import com.privono.im.imcore.IMProtocol.MessageAction;
import com.privono.im.imcore.IMProtocol.MessageActionType;
import com.privono.im.imcore.IMProtocol.MessageRecover;
import com.privono.im.imcore.IMProtocol.Packet;
import com.privono.im.imcore.IMProtocol.Packet.MessageType;
import com.privono.im.imcore.IMProtocol.Response;
import com.privono.im.imcore.IMProtocol.ServerPush;
import com.privono.im.imcore.IMProtocol.ServerPushHis;
import com.privono.im.imcore.IMProtocol.UserAction;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ProtocolStringList;
import com.googlecode.protobuf.format.JsonFormat;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiver {

	/**
	 * 解析收到的数据: 开头是varint32形式的body长度,
	 * 数据末尾的该长度字节是protobuf 二进制数据
	 * @return 解析出的Packet, 出错时返回null
	 */
	 public static Packet processReceivedBytes(byte[] viewBuffer)
	 {
		 try
		 {	
			 // The stream reads over the whole buffer in place; nothing is copied until the body
			 // length has passed the check below.
			 CodedInputStream codeIn = CodedInputStream.newInstance(viewBuffer);
			 // The varint prefix takes one to five bytes; for example, a first byte of 0x05 gives
			 // nLen 5 after one byte has been read.
			 int nLen = codeIn.readRawVarint32();
			 // Rejects a negative length, which a five-byte varint with its top bit set can
			 // produce, or one longer than what follows the prefix. With a 10-byte buffer and a
			 // one-byte prefix, nLen may be at most 9, so nLen 12 returns null.
			 if (nLen < 0 || nLen > viewBuffer.length - codeIn.getTotalBytesRead())
			 {
				 return null ;
			 }
			 byte []marshall = new byte[nLen];
			 // The body is taken from the end of the buffer, not from just after the prefix, so
			 // any bytes between the prefix and the last nLen bytes are skipped. In a 10-byte
			 // buffer with nLen 5, bytes 5 through 9 are copied.
			 System.arraycopy(viewBuffer, viewBuffer.length-nLen, marshall, 0, nLen);
			 // A malformed body makes parseFrom throw InvalidProtocolBufferException, which is an
			 // IOException and so ends in the null return below.
			 return Packet.parseFrom(marshall);
		 }
		 catch(IOException e)
		 {
			 e.printStackTrace() ;
		 }
		 // Reached only after a failed read or parse; the printed stack trace is the only record
		 // of it.
		 return null ;
	 }

	 /**
	  * Shared tag for every Log.d call in this class.
	  */
	 private static String LogTag = "FS=====Receiver=====" ;
	 /**
	  * Receives every event this class emits through onReceiveMsg.
	  */
	 private IMClient imClient = null ;
	 /**
	  * Supplies the login request id and the group request-type map, and sends the receipt for
	  * each handled push.
	  */
	 private Sender sender = null ;
	 /**
	  * Stays false until a login reply arrives whose code is not kicked, token-invalid or
	  * login-error. It returns to false on those codes, on a kicked user action and on a logout
	  * reply.
	  */
	 private Boolean isLogin = false ;
	 private IMService imService = null ;
	 /**
	  * Holds callers waiting on a requestId; setJsonResult completes them, and
	  * setChangeAnnounceAndRun takes the group-announce reply.
	  */
	 private SocketClient socketClient = null ;
	 /**
	  * Only stores the collaborators; nothing is called on them until a handler runs.
	  */
	 public Receiver( IMClient imClient , Sender sender , IMService imService , SocketClient socketClient )
	 {
		 this.imClient = imClient ;
		 this.sender = sender ;
		 this.imService = imService ;
		 this.socketClient = socketClient ;
	 }
	 /**
	  * Boxed Boolean that starts as false from the field initializer.
	  */
	 public Boolean getIsLogin(){
		 return isLogin;
	 }
	 public void setIsLogin(Boolean flag){
		 this.isLogin = flag;
	 }

	 /**
	  * 登录回复处理: 解析Response, 根据responseCode 设置登录状态并通知IMClient
	  */
	 // 第一个索引位置是业务层数据
	 public void login(Object... args){
		 Log.d(LogTag, "login") ;

         Packet packet;
         byte[] data;
		 try
		 {
			 data = (byte[])args[0];
			 packet = this.processReceivedBytes(data);
			 String strAppId = packet.getAppId().toString();
			 // The body is parsed as a Response before the request id is checked, so a parse
			 // failure ends the method even for a reply this method would ignore.
			 Response response = Response.parseFrom(packet.getBody());
			 int iResponseCode = response.getResponseCode();
			 // 对应java的bytes数据类型  ByteString类类型
			 ByteString strResponseContent = response.getResponseContent();
			 long ServertTime = response.getServerTime();
			 int type = response.getType();

			 // Three levels: jsonResponse is the event, eventbody is its content, and body holds
			 // the packet details with the Response fields nested as singlebody.
			 JSONObject jsonResponse = new JSONObject();
             JSONObject eventbody = new JSONObject();
             JSONObject body = new JSONObject();

			 try
			 {
				 body.put("appId", strAppId);
				 body.put("requestId", packet.getRequestId());
				 body.put("messageType", packet.getMessageType().getNumber());
				 JSONObject singlebody = new JSONObject();
				 singlebody.put("responseCode", iResponseCode);
				 singlebody.put("responseContent", strResponseContent.toStringUtf8());
				 singlebody.put("serverTime", ServertTime);
				 singlebody.put("type", type);
				 body.put("body", singlebody);
				 // Only the reply to the login request that Sender recorded is acted on; a reply
				 // with any other requestId builds the JSON above and then drops it.
				 if (packet.getRequestId().equals(sender.getLoginRequestId())) {
					 // A kicked reply is reported on the disconnect channel with only a type
					 // string, not as a response event.
					 if (iResponseCode == LoginResponseCode.KICKED) {
						 setIsLogin(false);
						 JSONObject body_kicked = new JSONObject();
						 body_kicked.put("type", LoginResponseCode.KICKED_STRING);
						 imClient.onReceiveMsg(IMEvent.SOCKET_DISCONNECT_EVENT, body_kicked);
					 } else if (iResponseCode == LoginResponseCode.TOKEN_INVALID) {
						 // The token-invalid event's content body holds only the type string, not
						 // the packet details built above.
						 setIsLogin(false);
						 jsonResponse.put("event_type", IMEventConfig.ResponseType);
						 jsonResponse.put("code", IMEventConfig.FS_TOKEN_INVALID);
						 JSONObject body_token = new JSONObject();
						 body_token.put("type", LoginResponseCode.TOKEN_INVALID_STRING);
						 eventbody.put("body", body_token);
						 eventbody.put("type", IMEventConfig.PacketHeadLogin);
						 jsonResponse.put("content", eventbody);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, jsonResponse);
					 } else if (iResponseCode == LoginResponseCode.LOGIN_ERROR) {
						 setIsLogin(false);
						 // Here code holds LOGIN_ERROR_STRING, the same value as the body's type,
						 // instead of an IMEventConfig code.
						 jsonResponse.put("code", LoginResponseCode.LOGIN_ERROR_STRING);
						 jsonResponse.put("event_type", IMEventConfig.ResponseType);
						 JSONObject body_login = new JSONObject();
						 body_login.put("type", LoginResponseCode.LOGIN_ERROR_STRING);
						 eventbody.put("body", body_login);
						 eventbody.put("type", IMEventConfig.PacketHeadLogin);
						 jsonResponse.put("content", eventbody);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, jsonResponse);
					 } else {
						 // Every other response code counts as success, including codes that
						 // LoginResponseCode does not name.
						 jsonResponse.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 jsonResponse.put("event_type", IMEventConfig.ResponseType);
						 eventbody.put("body", body);
						 eventbody.put("type", IMEventConfig.PacketHeadLogin);
						 jsonResponse.put("content", eventbody);
						 // The flag is set before the event goes out, so a listener that reads
						 // getIsLogin inside onReceiveMsg already sees true.
						 setIsLogin(true);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, jsonResponse);
						 // Completes the waiting login call with an empty object; the details went
						 // out in the event above.
						 socketClient.setJsonResult(packet.getRequestId(), new JSONObject());
					 }
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		 }
		 catch (IOException  e) {
			 e.printStackTrace();
		 }
	  }

	 //group 请求与回复处理
	  public void group(Object... args){
		  Log.d(LogTag, "group") ;
		  Packet packet ;
          byte[] data ;
		  ImGroup imGroup;

          // event is filled by both branches, eventData only by the notice branch, and response
          // and eventContent only by the reply branch.
          JSONObject response = new JSONObject();
          JSONObject event = new JSONObject();
          JSONObject eventData = new JSONObject();
          JSONObject eventContent = new JSONObject();
		  try
		  {
			  data = (byte[])args[0];
			  packet = this.processReceivedBytes(data);
			  String strMessageType = packet.getMessageType().toString();
			  // Compares enum names as strings. REQUEST means the server is announcing a group
			  // change; any other type is the reply to a group operation this client sent.
			  if(strMessageType.equals(MessageType.REQUEST.toString())){
				  imGroup = ImGroup.parseFrom(packet.getBody());
				  Log.d(LogTag, "group request body:" + imGroup.toString());

				  String strGroupId = imGroup.getGroupId();
				  // The numeric group type is written twice: as groupType and as the body's type
				  // field.
				  int iGroupType = imGroup.getGroupType().getNumber();
				  ProtocolStringList groupMemberList = imGroup.getGroupMemberList();
				  String strFrom = imGroup.getFrom();
				  ProtocolStringList strOperationMemberList = imGroup.getOperationMemberList();
				  String strCreator = imGroup.getCreator();
				  String strGroupName = imGroup.getGroupName();
				  String strGroupAnnounce = imGroup.getGroupAnnounce();
				  long lServertTime = imGroup.getServerTime();
				  String strGroupAvatar = imGroup.getGroupAvatar();

				  JSONObject eventBody = new JSONObject();
				  JSONObject responseBody = new JSONObject();
				  try {
					  // Group notices are sent with the success code and RequestType; event
					  // content sits under content.body.body.
					  event.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
					  event.put("event_type", IMEventConfig.RequestType);
					  eventBody.put("appId", packet.getAppId().toString());
					  eventBody.put("requestId", packet.getRequestId());
					  eventBody.put("messageType", packet.getMessageType().getNumber());
					  responseBody.put("groupId", strGroupId);
					  responseBody.put("groupType", iGroupType);
					  // The arrays are built from the lists themselves, so every id stays one string.
					  responseBody.put("groupMemberArray", new JSONArray(groupMemberList));
					  responseBody.put("groupAnnounce", strGroupAnnounce);
					  responseBody.put("from", strFrom);
					  responseBody.put("operationMemberArray", new JSONArray(strOperationMemberList));
					  responseBody.put("creator", strCreator);
					  responseBody.put("groupName", strGroupName);
					  responseBody.put("serverTime", lServertTime);
					  responseBody.put("groupAvatar", strGroupAvatar);
					  responseBody.put("type", iGroupType);
					  eventBody.put("body", responseBody);
					  eventData.put("body", eventBody);
					  eventData.put("type", IMEventConfig.PacketHeadTaskGroup);
					  event.put("content", eventData);
					  imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, event);
				  }catch (JSONException e) {
					  e.printStackTrace();
				  }
			  }
			  else {
				  // The requestId links this reply to the operation name Sender stored when it
				  // sent the request.
				  String strRequestId = packet.getRequestId();
				  Response grResponse = Response.parseFrom(packet.getBody());
				  try {
					  // The event code here is the server's response code, not the success
					  // constant.
					  event.put("code", grResponse.getResponseCode());
					  event.put("event_type", IMEventConfig.ResponseType);
					  response.put("requestId", strRequestId);
					  response.put("messageType", packet.getMessageType().getNumber());
					  Log.d(LogTag,"group---"+packet.getMessageType().getNumber()+"---"+grResponse);
					  JSONObject body = new JSONObject();
					  body.put("responseCode",grResponse.getResponseCode());
					  body.put("responseContent",grResponse.getResponseContent().toStringUtf8());
					  body.put("serverTime",grResponse.getServerTime());
					  // The operation name selects the body type number: CreateGroup 1,
					  // UpdateGroupName 2, DissolveGroup 3, AddMember 4, DeleteMember 5,
					  // UpdateGroupAnnounce 6. The requestId must be present in the map, because
					  // get returns null for an absent key and calling equals on that throws.
					  if(sender.getMapGroupRequestId2Type().get(strRequestId).equals("CreateGroup"))
					  {
						  Log.d(LogTag,"CreateGroup:" + response.toString()) ;
						  body.put("type",1);
	                      // The event nests as event.content.body.body, with requestId and
	                      // messageType beside the inner body but no appId.
	                      response.put("body",body);
	                      eventContent.put("body",response);
						  eventContent.put("type",IMEventConfig.PacketHeadTaskGroup);
	                      event.put("content",eventContent);
	                      imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,event);
					  }
					  else if(sender.getMapGroupRequestId2Type().get(strRequestId).equals("UpdateGroupName"))
					  {
						  Log.d(LogTag,"UpdateGroupName:" + response.toString()) ;
						  body.put("type",2);
	                      response.put("body",body);
	                      eventContent.put("body",response);
						  eventContent.put("type",IMEventConfig.PacketHeadTaskGroup);
	                      event.put("content",eventContent);
	                      imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,event);
					  }
					  else if(sender.getMapGroupRequestId2Type().get(strRequestId).equals("AddMember"))
					  {
						  Log.d(LogTag,"AddMember:" + response.toString()) ;
						  body.put("type",4);
	                      response.put("body",body);
	                      eventContent.put("body",response);
						  eventContent.put("type",IMEventConfig.PacketHeadTaskGroup);
	                      event.put("content",eventContent);
	                      imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,event);
					  }
					  else if(sender.getMapGroupRequestId2Type().get(strRequestId).equals("DeleteMember"))
					  {
						  Log.d(LogTag,"DeleteMember:" + response.toString()) ;
						  body.put("type",5);
	                      response.put("body",body);
	                      eventContent.put("body",response);
						  eventContent.put("type",IMEventConfig.PacketHeadTaskGroup);
	                      event.put("content",eventContent);
	                      imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,event);
					  }
					  else if(sender.getMapGroupRequestId2Type().get(strRequestId).equals("DissolveGroup"))
					  {
						  Log.d(LogTag,"DissolveGroup:" + response.toString()) ;
						  body.put("type",3);
	                      response.put("body",body);
	                      eventContent.put("body",response);
						  eventContent.put("type",IMEventConfig.PacketHeadTaskGroup);
	                      event.put("content",eventContent);
	                      imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,event);
					  }
					  else if(sender.getMapGroupRequestId2Type().get(strRequestId).equals("UpdateGroupAnnounce"))
					  {
						  body.put("type",6);
						  // The announce result is flat: appId is empty, body sits directly in
						  // eventContent, and the whole is placed under data rather than content.
						  eventContent.put("appId","");
						  eventContent.put("requestId",strRequestId);
						  eventContent.put("messageType",packet.getMessageType().getNumber());
						  eventContent.put("body",body);
						  eventContent.put("type",IMEventConfig.PacketHeadTaskGroup);
						  event.put("data",eventContent);
						  // The announce reply is not emitted here but handed to socketClient.
						  this.socketClient.setChangeAnnounceAndRun(event);
					  }
				  } catch(JSONException e) {
					  e.printStackTrace() ;
				  }
				  // The entry is removed after the try, so it is dropped even when building the
				  // JSON failed; a later reply with the same requestId would find no entry.
				  sender.getMapGroupRequestId2Type().remove(strRequestId) ;

			  }
		  }
		  catch(IOException e) {
			  e.printStackTrace();
		  }
	  }

	 /**
	  * Handles chat messages. Incoming ones are decrypted before parsing; replies to sent messages
	  * go both to listeners and to the waiting caller.
	  */
	 public void message(Object... args){
		 Log.d(LogTag, "message") ;
		 Packet packet ;
         byte[] data ;

		 try
		 {
			 data = (byte[])args[0] ;
			 packet = this.processReceivedBytes(data);
			 String strMessageType = packet.getMessageType().toString();

             // 创建json数据格式
             JSONObject result = new JSONObject();
             JSONObject jsonResponse = new JSONObject();
			 JSONObject register = new JSONObject();
			 JSONObject jsonsingle = new JSONObject();

			 if(strMessageType.equals(MessageType.REQUEST.toString()))
			 {
				 // The packet carries its own encrypted AES key; RSA.decryptPublicKey recovers the
				 // key string that AES then uses for this one body.
				 String strEncryptAesKey = packet.getEncryptAesKey().toString() ;
				 Log.d(LogTag, "r-encryptAesKey" + strEncryptAesKey);
				 String strAesKey = RSA.decryptPublicKey(strEncryptAesKey) ;
				 // Decryption must come before parsing, because the raw body is ciphertext and
				 // would not parse as ImMessage.
				 byte []decodeBody = AES.Decrypt(packet.getBody().toByteArray(), strAesKey) ;
				 // Concatenating a byte[] logs its identity string, not the decrypted bytes.
				 Log.d(LogTag, "r-decodeBody" + decodeBody);
				 IMProtocol.ImMessage imMessage = ImMessage.parseFrom(decodeBody) ;

				 // 应该在顶层提供code
				 jsonResponse.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
				 jsonResponse.put("event_type", IMEventConfig.RequestType);
				 try
				 {
					 jsonsingle.put("appId", packet.getAppId().toString());
					 jsonsingle.put("requestId", packet.getRequestId());
					 jsonsingle.put("messageType", packet.getMessageType().getNumber());
					 // The protobuf is printed as JSON text, passed through
					 // ParseProtobufUtils.convert, then parsed again, so the body is a JSONObject
					 // rather than a string.
					 jsonsingle.put("body", new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(imMessage))));
					 result.put("body", jsonsingle);
					 result.put("type", IMEventConfig.PacketHeadImMessage);
					 jsonResponse.put("content", result);
				 }catch (JSONException e) {
					 e.printStackTrace();
				 }
				 // Emitted even if the inner try failed, carrying whatever fields were put before
				 // the failure.
				 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, jsonResponse);
			 }
			 else {
				 Response msgResponse = Response.parseFrom(packet.getBody());
				 JSONObject singlebody = new JSONObject();
				 // The event code is the server's response code, unlike the fixed success code on
				 // incoming messages.
				 jsonResponse.put("code", msgResponse.getResponseCode());
				 jsonResponse.put("event_type", IMEventConfig.ResponseType);
				 try
				 {
					 singlebody.put("requestId", packet.getRequestId());
					 singlebody.put("messageType", packet.getMessageType().getNumber());
					 singlebody.put("body", new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(msgResponse))));
					 result.put("body", singlebody);
					 result.put("type", IMEventConfig.PacketHeadImMessage);
					 jsonResponse.put("content", result);
				 }catch (JSONException e) {
					 e.printStackTrace();
				 }

				 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,jsonResponse);
				 // The same singlebody object sits in both the event and the caller's result.
				 register.put("data",singlebody);
				 register.put("code",msgResponse.getResponseCode());
				 // Completes the caller waiting on this requestId after listeners have been told.
				 socketClient.setJsonResult(packet.getRequestId(),register);
			 }
		 }
		 catch(Exception e)
		 {
			 // Catches Exception, so decryption, parse and JSON failures are logged and the
			 // message produces no event.
			 e.printStackTrace();
		 }

	 }

	 //消息动作处理(离线消息, 历史消息等)
	 public void messageAction(Object... args){
		 // protobuf定义的数据, 解析字节数据
		 Packet packet = this.processReceivedBytes((byte[])args[0]);
		 // Server requests become events; replies are sorted by Response.type and delivered only
		 // through socketClient.setJsonResult, never emitted.
		 String strMessageType = packet.getMessageType().toString();

		 JSONObject data_result = new JSONObject();
		 JSONObject messageaction = new JSONObject();
		 JSONObject register = new JSONObject();
		 //属于步骤如下:
		 // 二进制-->不同的protobuf 数据类型
		 try
		 {
			 if(strMessageType.equals(MessageType.REQUEST.toString()))
			 {
				 // 第二次解码出来
				 MessageAction syncMessage = MessageAction.parseFrom(packet.getBody()) ;
				 // Offline messages come as a list of ImMessage; every other action type is passed
				 // on as its content.
				 if(syncMessage.getType() == MessageActionType.MESSAGE_OFFLINE)
				 {// 处理离线消息
					 data_result.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
					 data_result.put("event_type", IMEventConfig.RequestType);
					 List<ImMessage> offLineMessageList = syncMessage.getMessageList();
					 // The loop bound is the protobuf's count of the repeated message field, so it
					 // equals the list size.
					 int iReceiveMessageCount = syncMessage.getMessageCount() ;
					 int i = 0 ;
					 JSONArray offLineMessageArray = new JSONArray();
					 JSONObject messagesingle = new JSONObject() ;
					 JSONObject singlebody = new JSONObject() ;

					 try
					 {
						 for ( i = 0 ;i<iReceiveMessageCount;++i) {
							 ImMessage imMessage = offLineMessageList.get(i);
							 messagesingle = new JSONObject();
							 messagesingle.put("body", new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(imMessage))));
							 messagesingle.put("appId", imMessage.getAppId());
							 // clientType is fixed at 1 for every message.
							 messagesingle.put("clientType", 1);
							 // put(i, …) fills by index, and since i runs up from 0 this matches
							 // appending.
							 offLineMessageArray.put(i, messagesingle);

						 }

						 singlebody.put("messageArray", offLineMessageArray);
						 singlebody.put("type", syncMessage.getType().getNumber());
						 singlebody.put("requestId", packet.getRequestId());
						 messageaction.put("body", singlebody);
						 messageaction.put("type", IMEventConfig.MessageActionEvent);
						 data_result.put("content", messageaction);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,data_result);
					 }catch (JSONException e) {
						 e.printStackTrace();
					 }
				 }else {
					 try {
						 data_result.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 data_result.put("event_type", IMEventConfig.RequestType);
						 JSONObject body = new JSONObject();
						 // content is passed as getContent returns it, next to the action's
						 // numeric type and the packet's requestId.
						 body.put("content", syncMessage.getContent());
						 body.put("type", syncMessage.getType().getNumber());
						 body.put("requestId", packet.getRequestId());
						 messageaction.put("body", body);
						 messageaction.put("type", IMEventConfig.MessageActionEvent);
						 data_result.put("content", messageaction);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,data_result);
					 }catch (JSONException e) {
						 e.printStackTrace();
					 }
				 }
			 }
			 else
			 {
				 // response
				 Response syncResponse = Response.parseFrom(packet.getBody()) ;
				 // Reply types handled: 2 message history, 7 recover, 9 server-push history; 3, 6
				 // and any other type return the raw content as UTF-8.
				 if(syncResponse.getType() == 2) {
					 // For type 2 the response content is itself a serialized ImMessageHis.
					 ImMessageHis imMessageHis = ImMessageHis.parseFrom(syncResponse.getResponseContent());
					 List<ImMessage> messageList = imMessageHis.getMessageList();
					 int iMessageCount = imMessageHis.getMessageCount();
					 int i ;
                     JSONObject singlemessage_obj_first = new JSONObject() ;
                     JSONObject singlemessage_obj_second = new JSONObject();
					 JSONArray messageHisJsonArray = new JSONArray();
					 try
					 {
						 // For example, a history of three messages yields a three-entry
						 // messageHis array in the order the server sent them.
						 for (i = 0; i < iMessageCount; i++) {
							 ImMessage tempImMessage = messageList.get(i);
							 // 二进制-->json转换
							 singlemessage_obj_second = new JSONObject();
							 singlemessage_obj_second.put("body", new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(tempImMessage))));
							 singlemessage_obj_second.put("appId", tempImMessage.getAppId());
							 // messageType here is the packet's enum name as text, not the number
							 // used in events.
							 singlemessage_obj_second.put("messageType", strMessageType);
							 singlemessage_obj_second.put("clientType", 1);
							 // Each entry carries the message's own requestId, not the packet's.
							 singlemessage_obj_second.put("requestId", tempImMessage.getRequestId());
							 messageHisJsonArray.put(singlemessage_obj_second);
						 }
						 singlemessage_obj_first.put("messageHis", messageHisJsonArray);
						 // scrollId from ImMessageHis is passed back beside the list.
						 singlemessage_obj_first.put("scrollId", imMessageHis.getScrollId());
						 register.put("data", singlemessage_obj_first);//数据处理
						 register.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 // Only the waiting caller receives history; no event is emitted.
						 socketClient.setJsonResult(packet.getRequestId(),register);
					 }catch (Exception e){
						 e.printStackTrace();
					}
				 }
				 else if(syncResponse.getType() == 7)//recover
				 {
					 // A recover reply holds one ChatMessage per chat plus a list of group
					 // strings.
					 MessageRecover msgrecover = MessageRecover.parseFrom(syncResponse.getResponseContent()) ;
					 JSONObject messagerecover = new JSONObject();
					 int iMessageCount = msgrecover.getChatMessageCount();
					 JSONObject singlemessage_obj_first = new JSONObject() ;
					 JSONArray imContentJsonArray = new JSONArray() ;
					 List<String> groupList = msgrecover.getGroupList();
					int iGroupCount = msgrecover.getGroupCount();

					 JSONArray chatgroupList = new JSONArray();
					 try
					 {

						 // Two chats holding three and zero messages give two entries, the second
						 // with an empty messageArray.
						 for (int i = 0 ;i<iMessageCount;i++)
						 {
							 ChatMessage chatMessage = msgrecover.getChatMessage(i);
							 List<ImMessage> messageList = chatMessage.getMessageList();
							 JSONArray imSingleContentJsonArray = new JSONArray();
							 JSONObject messagesingle_first = new JSONObject();
							 JSONObject messagesingle_second = new JSONObject();
							 for(int j=0;j<messageList.size();j++)
							 {
								 ImMessage message = messageList.get(j);
								 messagesingle_second = new JSONObject();
								 messagesingle_second.put("body",new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(message))));
								 messagesingle_second.put("appId",message.getAppId());
								 messagesingle_second.put("messageType",strMessageType);
								 messagesingle_second.put("clientType",1);
								 messagesingle_second.put("requestId",message.getRequestId());
								 imSingleContentJsonArray.put(messagesingle_second);
							 }
							 messagesingle_first.put("messageArray",imSingleContentJsonArray);
							 messagesingle_first.put("chatId",chatMessage.getChatId());
							 messagesingle_first.put("mute",chatMessage.getMute());
							 imContentJsonArray.put(messagesingle_first);
						 }
						 messagerecover.put("chatMessageArray",imContentJsonArray) ;
						 // Each group string must be JSON object text; one bad string throws, the
						 // catch logs it, and setJsonResult below is not reached, so the caller
						 // receives no result.
						 for(int i=0;i<iGroupCount;i++) {
							 // Null entries are skipped.
							 if (groupList.get(i) != null) {
								 JSONObject group_obj = new JSONObject(groupList.get(i));
								 chatgroupList.put(group_obj);
							 }
						 }
						 messagerecover.put("groupArray",chatgroupList);
						 register.put("data",messagerecover);
						 register.put("code",IMEventConfig.FS_RESPONE_SUCCESS);
						 socketClient.setJsonResult(packet.getRequestId(), register);
					 }catch (Exception e){
						 e.printStackTrace();
					 }


				 }
				 else if(syncResponse.getType() == 3) {

					 int iResponseCode = syncResponse.getResponseCode();
					 ByteString strResponseContent = syncResponse.getResponseContent();

					 JSONObject content = new JSONObject() ;

					 try
					 {
						 // Types 3 and 6 and the fallback branch build the same result, the type
						 // plus the content decoded as UTF-8, always with the success code
						 // whatever responseCode held.
						 content.put("type", syncResponse.getType());
						 content.put("content", strResponseContent.toStringUtf8());
						 register.put("data", content);
						 register.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 register.put("description", "");
						 socketClient.setJsonResult(packet.getRequestId(), register);
					 }catch (Exception e){
						  e.printStackTrace();
					}
				 }
				 else if(syncResponse.getType() == 6) {
					 int iResponseCode = syncResponse.getResponseCode();
					 ByteString strResponseContent = syncResponse.getResponseContent();
					 JSONObject content = new JSONObject() ;
					 try
					 {
						 content.put("type", syncResponse.getType());
						 content.put("content", strResponseContent.toStringUtf8());

						 register.put("data", content);
						 register.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 register.put("description", "");
						 socketClient.setJsonResult(packet.getRequestId(), register);
					 }catch (Exception e){
						 e.printStackTrace();
					 }
				 }
				 else if(syncResponse.getType() == 9) //拉取系统消息推送的历史数据
				 {
					 // This branch has no inner try, so a failure falls to the outer catch and no
					 // result is set for the caller.
					 ServerPushHis serverPushHis = ServerPushHis.parseFrom(syncResponse.getResponseContent()) ;
					 List<ServerPush> pushList = serverPushHis.getServerPushList();

					 int iServerPushCount = pushList.size();
					 JSONObject pushHistory = new JSONObject() ;
					 JSONObject content = new JSONObject();
					 JSONArray serverPushJsonArray = new JSONArray();

					 for(int i=0;i<iServerPushCount;++i){
						 ServerPush serverPush = pushList.get(i);
						 serverPushJsonArray.put(new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(serverPush))));
					 }
					 pushHistory.put("serverPushArray",serverPushJsonArray);
					 pushHistory.put("scrollId",serverPushHis.getScrollId());
					 content.put("type", syncResponse.getType());
					 content.put("content", pushHistory);
					 register.put("data", content);
					 register.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
					 register.put("description", "");
					 socketClient.setJsonResult(packet.getRequestId(), register);
				 }
				 else{
					 int iResponseCode = syncResponse.getResponseCode();
					 ByteString strResponseContent = syncResponse.getResponseContent();

					 JSONObject content = new JSONObject() ;

					 try
					 {
						 content.put("type", syncResponse.getType());
						 content.put("content", strResponseContent.toStringUtf8());

						 register.put("data", content);
						 register.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 register.put("description", "");
						 socketClient.setJsonResult(packet.getRequestId(), register);
					 }catch (Exception e){
						 e.printStackTrace();
					 }
				 }
			 }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	 }
	 /**
	  * A kicked notice ends the session, other server notices become events, and replies are
	  * routed by Response.type.
	  */
	 public void userAction(Object... args) {
		 Log.d(LogTag, "userAction");
		 Packet packet;
		 byte[] data;

		 try {
			 data = (byte[]) args[0];
			 packet = this.processReceivedBytes(data);
			 String strMessageType = packet.getMessageType().toString();

			 JSONObject userActionResult = new JSONObject();
			 JSONObject useractionData = new JSONObject();
			 JSONObject body = new JSONObject();
			 // REQUEST here means the server initiated the user action.
			 if (strMessageType.equals(IMProtocol.Packet.MessageType.REQUEST.toString())) {
				 UserAction userActionReq = UserAction.parseFrom(packet.getBody());
				 // getType returns a number, compared with the int constants in UserActionType.
				 if(userActionReq.getType() == UserActionType.KICKED){
					 try {
						 // Handled like a kicked login reply: the flag is cleared and only the
						 // disconnect event goes out.
						 setIsLogin(false);
						 JSONObject body_kicked = new JSONObject();
						 body_kicked.put("type", LoginResponseCode.KICKED_STRING);
						 imClient.onReceiveMsg(IMEvent.SOCKET_DISCONNECT_EVENT, body_kicked);
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 }
				 else{
					 try {
						 userActionResult.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
						 userActionResult.put("event_type", IMEventConfig.RequestType);
						 useractionData.put("type", IMEventConfig.PacketHeadUserAction);
						 body = new JSONObject();
						 body.put("appId", packet.getAppId().toString());
						 body.put("requestId", packet.getRequestId());
						 body.put("messageType", packet.getMessageType().getNumber());
						 body.put("body", new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(userActionReq))));
						 useractionData.put("body", body);
						 userActionResult.put("content", useractionData);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, userActionResult);

					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 }
			 } else {
				 // 响应消息
				 Response userActionResponse = Response.parseFrom(packet.getBody());

				 int iResponseCode = userActionResponse.getResponseCode();
				 ByteString strResponseContent = userActionResponse.getResponseContent();
				JSONObject eventData = new JSONObject() ;
				 try {
					 userActionResult.put("code", iResponseCode);
					 userActionResult.put("event_type", IMEventConfig.ResponseType);
					 eventData.put("appId", packet.getAppId().toString());
					 eventData.put("requestId", packet.getRequestId());
					 eventData.put("messageType", packet.getMessageType().getNumber());
					 body = new JSONObject();
					 body.put("responseCode", iResponseCode);
					 body.put("responseContent", strResponseContent.toStringUtf8());
					 // Logout clears the flag and neither emits an event nor sets a result.
					 if (userActionResponse.getType() == UserActionType.LOGOUT) {
						 setIsLogin(false);
					 } else if (userActionResponse.getType() == UserActionType.GET_GROUP_LIST || userActionResponse.getType() == UserActionType.GET_GROUP_MEMBERS_BY_GROUP_ID) {
						 // Group-list and group-member replies go out as events, not to the
						 // waiting caller.
						 useractionData.put("type", IMEventConfig.PacketHeadUserAction);
						 eventData.put("body", body);
						 useractionData.put("body", eventData);
						 userActionResult.put("content", useractionData);
						 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, userActionResult);
					 } else if (userActionResponse.getType() == UserActionType.REQUEST_OFFLINE_DATA) {
						 // Offline-data replies are dropped entirely, and returning here also
						 // skips the log at the end.
						 return;
					 }
					 else
					 {
						 // Any other type completes the waiting caller with {data, code}, where
						 // code is the response code.
						 eventData.put("body",body);
						 JSONObject result = new JSONObject();
						 result.put("data",eventData);
						 result.put("code",iResponseCode);
						 socketClient.setJsonResult(packet.getRequestId(), result);
					 }
				 }catch (JSONException e) {
					 e.printStackTrace();
				 }
				 // Logged for every reply except an offline-data one.
				 Log.d(LogTag,eventData.toString());
			 }
		 }catch (IOException e){
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Only REQUEST packets are processed; any other message type is read and then ignored.
	  */
	 public void push(Object... args){
		 Log.d(LogTag, "push") ;
		 Packet packet ;
         byte []data ;

		 try
		 {
			 data = (byte[])args[0] ;
			 packet = this.processReceivedBytes(data);
			 String strMessageType = packet.getMessageType().toString();

			 JSONObject pushResult = new JSONObject();
			 JSONObject pushData = new JSONObject();
			 JSONObject body = new JSONObject();
			 if (strMessageType.equals(IMProtocol.Packet.MessageType.REQUEST.toString()))
			 {
			 	ServerPush serverPush = ServerPush.parseFrom(packet.getBody());
				try
				{
					pushResult.put("code",IMEventConfig.FS_RESPONE_SUCCESS);
					pushResult.put("event_type", IMEventConfig.RequestType);
					body.put("appId", packet.getAppId().toString());
					body.put("requestId", packet.getRequestId());
					body.put("messageType", packet.getMessageType().getNumber());
					// The push is converted the same way as chat messages: printed as JSON,
					// converted, then parsed again.
					body.put("body", new JSONObject(ParseProtobufUtils.convert(JsonFormat.printToString(serverPush))));
					pushData.put("body", body);
					pushData.put("type", IMEventConfig.PacketHeadServicePushAction);
					pushResult.put("content", pushData);
				}catch (JSONException e){
					e.printStackTrace();
				}
				 Log.d(LogTag,"receive push" + pushResult) ;

				// The event goes out first, then the receipt for this requestId is sent, even if
				// building the JSON failed part way.
				imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,pushResult);

				 // 往服务器发送回执消息
				sender.pushReceived(packet.getRequestId());
			 }
		 }
		 catch(IOException e)
		 {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Tells listeners that a request could not be sent. data is the failed request and is read
	  * for its type field.
	  */
	 public void cannotSend(JSONObject data)
	 {
		 JSONObject result = new JSONObject();
		 JSONObject eventData = new JSONObject();
		 JSONObject body = new JSONObject();
		 JSONObject content = new JSONObject();
		 try
		 {
			 // The code is FS_NET_CHANNEL_INVALID and the innermost body holds netConnect false.
			 result.put("code", IMEventConfig.FS_NET_CHANNEL_INVALID);
			 result.put("event_type", IMEventConfig.ResponseType);
			 content.put("netConnect",false);
			 body.put("body",content);
			 eventData.put("body",body);
			 // The content type is PacketHeadTaskGroup whichever request failed.
			 eventData.put("type", IMEventConfig.PacketHeadTaskGroup);
			 result.put("content", eventData);
		 }catch (JSONException e){
			 e.printStackTrace();
		}

		 String type = null;
		 try {
			 // A missing or non-string type is logged and leaves type null, which each check below
			 // tests before comparing.
			 type = data.getString("type");
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 Log.d(LogTag, type + "=========");
		 String event = null;
		 // Only CreateGroup, AddMember and DeleteMember map to an event name; any other type, or
		 // null, leaves event null.
		 if( type != null && type.equals("CreateGroup") )
		 {
			 event = IMEvent.CREATE_GROUP_EVENT;
		 }
		 else if( type != null && type.equals("AddMember") )
		 {
			 event = IMEvent.ADD_GROUP_MEMBERS_EVENT;
		 }
		 else if( type != null && type.equals("DeleteMember") )
		 {
			 event = IMEvent.DELETE_GROUP_MEMBERS_EVENT;
		 }
		 // The result is sent on the general emitter channel for every type.
		 imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER,result);
	 }
}
