package elsarex;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsShareForm extends Form implements Runnable, CommandListener {
	private ElsaRex elsaRex;

	private TextField   numberField;
	private StringItem  lengthItem;
	
	private String message;
	public SmsShareForm(ElsaRex elsaRex) {
		super(LangLoader.langString161);
		this.elsaRex = elsaRex;
		setCommandListener(this); 
		addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		addCommand(new Command(LangLoader.langString9, Command.BACK, 98)); 
        
        numberField = new TextField(LangLoader.langString162, "", 128, TextField.PHONENUMBER);
		append(numberField);
		
		lengthItem  = new StringItem(LangLoader.langString163, "");
		append(lengthItem);
		
		append(LangLoader.langString164);
	}
	public void commandAction(Command cmd, Displayable disp) {
		if(cmd.getCommandType() == Command.OK) {
			if(numberField.getString().equals("")) {
				elsaRex.showAlert(LangLoader.langString165, disp, AlertType.INFO);
				return; 
			}
			
			// The message connection blocks, and may wait on the platform's permission prompt.
			new Thread(this).start();
		}else if(cmd.getCommandType() == Command.BACK) {
			elsaRex.openPath(message, numberField.getString());
		}
	}
	public void run() {
		if(sendSms(numberField.getString(), message)) {
			elsaRex.showAlert(LangLoader.langString166, elsaRex.m(), AlertType.INFO);
		}
	}
	public void setMessage(String message, String number) {
		this.message = message;
		lengthItem.setText(String.valueOf(message.length()));
		numberField.setString(number);
	}
    
    private static boolean sendSms(String number, String message) {
    	MessageConnection connection = null;
    	boolean success = false;
    	try {
    		String url = "sms://" + number;
    		connection = (MessageConnection)Connector.open(url);
    		TextMessage textMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
    		textMessage.setPayloadText(message);
    		connection.send(textMessage);
    		success = true;
    	}catch(Exception e) {
    		success = false;
    	}finally {
    		try {
	    		if(connection != null) {
	    			connection.close();
	    		}
    		}catch(Exception e) {
    			
    		}
    	}
    	return success;
    }
}
