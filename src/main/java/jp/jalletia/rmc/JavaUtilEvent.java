/*
 * Queues HTTP events and later replays them in arrival order to native callbacks. Producers call
 * the push methods, possibly from other threads, and event_proc drains the queue, casting each
 * params array back to the types its push method stored. Both sides lock the queue, so a push from
 * another thread waits while event_proc runs callbacks. Anything pushed on the draining thread is
 * delivered in the same pass.
 */
package jp.jalletia.rmc;

import java.util.LinkedList;

public class JavaUtilEvent {
	private static enum EVENT{
		HTTP_RESPONCE,
		HTTP_RECEIVE_DATA,
		HTTP_FINISH,
		HTTP_ERROR,
	}
	
	/**
	 * The params layout depends on the event: one Integer, one byte[], two Strings, or null for
	 * HTTP_FINISH.
	 */
	private static class EventElement{
		EVENT event;
		Object[] params;
		
		EventElement( EVENT _event, Object[] _params ){
			event		= _event;
			params		= _params;
		}
	}
	
	private static LinkedList<EventElement> 
	event_queue_ = new LinkedList<EventElement>();
	
	/**
	 * イベント処理関数
	 */
	public static void event_proc(){
		synchronized( event_queue_ )
		{
			// Loops until the queue is empty instead of taking a snapshot, so events that a
			// callback on this thread adds while it already holds the lock are also delivered now.
			while( event_queue_.isEmpty() == false ){
				EventElement 
				element = event_queue_.removeFirst();
				switch( element.event ){
                    case HTTP_RESPONCE:
                        eventHttpResponce( (Integer)element.params[0] );    //!< レスポンスヘッダの１行目受信コールバック
                        break; 
                    case HTTP_RECEIVE_DATA:
                        eventHttpReceiveData( (byte[])element.params[0] );  //!< データ受信コールバック
                        break; 
                    case HTTP_FINISH:
                        eventHttpFinish();                                  //!< データ受信完了コールバック
                        break; 
                    case HTTP_ERROR:
                        eventHttpError( (String)element.params[0], (String)element.params[1] );         //!< エラー通知コールバック
                        break; 
					default:
                        assert( false );
                        break;                  
				}
			}
		}
	}
	
	/**
	 * エレメントの登録
	 */
	private static void push( EventElement element ){
		synchronized( event_queue_ ){
			event_queue_.addLast( element );
		}
	}
	
	// イベントタイプ：Error
	public static void pushHttpError( String err, String errMes )
	{
		push( new EventElement( EVENT.HTTP_ERROR, new Object[]{ err, errMes } ) );
	}
    
    // イベントタイプ：データ受信完了
    public static void pushHttpFinish()
    {
        push( new EventElement( EVENT.HTTP_FINISH, null ) );
    }
	
	// データ受信
	public static void pushHttpReceiveData( byte [] data )
	{
		push( new EventElement( EVENT.HTTP_RECEIVE_DATA, new Object[]{ data } ) );
	}
	// レスポンスコード受信
	public static void pushHttpResponce( int responceCode )
	{
		push( new EventElement( EVENT.HTTP_RESPONCE, new Object[]{ responceCode } ) );
	}

	// コールバック用メソッド
    private static native void eventHttpReceiveData(byte[] data);
	private static native void eventHttpResponce( int status );
    private static native void eventHttpFinish();
    private static native void eventHttpError( String title, String message );

}
