package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.lanmera.game.GameCanvas;
import com.lanmera.game.GameLevel;

public final class SmsSender {
    private String message;
    private String phoneNumber;
    private boolean pending;

    public SmsSender() {
        this.message = null;
        this.phoneNumber = null;
        this.pending = false;
    }

    public final void sendTo(String message, String phoneNumber) {
        this.message = message;
        this.phoneNumber = phoneNumber;
        send();
    }

    /**
     * Success means no exception from opening, building or sending. The connection is closed
     * either way, and the reward runs only after success.
     */
    public final void send() {
        MessageConnection connection = null;
        boolean success = true;

        try {
            connection = (MessageConnection) Connector.open("sms://" + this.phoneNumber);
            TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(this.message);
            connection.send(textMessage);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (success) {
            if (GameUtil.smsAction == 1) {
                ((GameLevel) GameCanvas.getInstance().currentScene).addCoins();
            } else if (GameUtil.smsAction == 10) {
                ((GameLevel) GameCanvas.getInstance().currentScene).completeGame();
            }
        }
    }
}
