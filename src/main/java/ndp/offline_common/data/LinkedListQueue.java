package ndp.offline_common.data;

import java.util.LinkedList;
import java.util.List;

/*
 * Function :
 * A general purpose thread safe linked list queue with head and tail
 */
public class LinkedListQueue< ElementType >
{
	//
	// Variables
	//

	// The list queue
	private final LinkedList< ElementType >		listQueue = new LinkedList< ElementType >();

	//
	// Functions
	//
	
	/**
	 * Constructor
	 */
	public LinkedListQueue()
	{}

	/**
	 * Function :
	 * Get queue.
	 * Noted that does not provide thread safe here.
	 * User shall care them by themselves.
	 */
	public LinkedList< ElementType > getQueue()
	{
		// Returns the live list, not a copy. Callers must synchronize on this LinkedListQueue
		// object to stay consistent with the other methods.
		return this.listQueue;
	}

	/**
	 * Function :
	 * Add one element to queue head.
	 * Thread safe provided.
	 */
	public void addElementToHead( ElementType Element )
	{
		synchronized ( this )
		{
			// A null element is silently dropped. The bulk add methods do not filter nulls.
			if ( Element != null )
			{
				this.listQueue.addFirst( Element );
			}
		}

		return;
	}

	/**
	 * Function :
	 * Add many elements to queue head.
	 * Thread safe provided.
	 */
	public void addElementsToHead( ElementType[] ElementArray )
	{
		synchronized ( this )
		{
			if ( ElementArray != null && ElementArray.length > 0 )
			{
				for ( int i = 0; i < ElementArray.length; i++ )
				{
					// Each element is pushed to the head in turn, so the order is reversed. For
					// example, [a, b, c] ends up as c, b, a at the front.
					this.listQueue.addFirst( ElementArray[i] );
				}
			}
		}

		return;
	}

	/**
	 * Function :
	 * Add many elements to queue head.
	 * Thread safe provided.
	 */
	public void addElementsToHead( List< ElementType > listElement )
	{
		synchronized ( this )
		{
			if ( listElement != null && listElement.size() > 0 )
			{
				for ( int i = 0; i < listElement.size(); i++ )
				{
					// The order is reversed just as in the array version. get(i) on a linked list
					// argument costs O(n) per call.
					this.listQueue.addFirst( listElement.get( i ) );
				}
			}
		}

		return;
	}

	/**
	 * Function :
	 * Add one element to queue tail.
	 * Thread safe provided.
	 */
	public void addElementToTail( ElementType Element )
	{
		synchronized ( this )
		{
			if ( Element != null )
			{
				this.listQueue.addLast( Element );
			}
		}

		return;
	}

	/**
	 * Function :
	 * Add many elements to queue tail.
	 * Thread safe provided.
	 */
	public void addElementsToTail( ElementType[] ElementArray )
	{
		synchronized ( this )
		{
			if ( ElementArray != null && ElementArray.length > 0 )
			{
				for ( int i = 0; i < ElementArray.length; i++ )
				{
					this.listQueue.addLast( ElementArray[i] );
				}
			}
		}

		return;
	}

	/**
	 * Function :
	 * Add many elements to queue tail.
	 * Thread safe provided.
	 */
	public void addElementsToTail( List< ElementType > listElement )
	{
		synchronized ( this )
		{
			if ( listElement != null && listElement.size() > 0 )
			{
				for ( int i = 0; i < listElement.size(); i++ )
				{
					this.listQueue.addLast( listElement.get( i ) );
				}
			}
		}

		return;
	}

	/**
	 * Function :
	 * Add one element to queue index.
	 * Here index is the index of element in queue List. Not the index in the original whole element list.
	 * Thread safe provided.
	 */
	public void addElementToIndex( int index, ElementType Element )
	{
		synchronized ( this )
		{
			if ( Element != null )
			{
				// An index past the end appends instead of failing. A negative index makes
				// LinkedList.add throw IndexOutOfBoundsException.
				if ( index >= this.listQueue.size() )
				{
					this.listQueue.addLast( Element );
				}
				else
				{
					this.listQueue.add( index, Element );
				}
			}
		}

		return;
	}

	/**
	 * Function :
	 * Remove one element from queue head.
	 * Thread safe provided.
	 */
	public ElementType removeElementFromHead()
	{
		synchronized ( this )
		{
			if ( this.listQueue.isEmpty() )
			{
				// An empty queue gives null, so a stored element can never be null when returned
				// this way.
				return null;
			}
			else
			{
				return this.listQueue.removeFirst();
			}
		}
	}

	/**
	 * Function :
	 * Remove many elements from queue head.
	 * Thread safe provided.
	 */
	public LinkedList< ElementType > removeElementsFromHead( int Number )
	{
		synchronized ( this )
		{
			if ( this.listQueue.isEmpty() )
			{
				// An empty queue gives null, not an empty list. A Number of zero or less on a
				// non-empty queue gives an empty list.
				return null;
			}
			else
			{
				// A request larger than the queue is clamped. For example, asking for 5 of 3
				// elements returns 3.
				if ( Number > this.listQueue.size() )
				{
					Number = this.listQueue.size();
				}

				LinkedList< ElementType > listTemp = new LinkedList< ElementType >();
				for ( int i = 0; i < Number; i++ )
				{
					listTemp.add( this.listQueue.removeFirst() );
				}

				return listTemp;
			}
		}
	}

	/**
	 * Function :
	 * Remove one element from queue tail.
	 * Thread safe provided.
	 */
	public ElementType removeElementFromTail()
	{
		synchronized ( this )
		{
			if ( this.listQueue.isEmpty() )
			{
				return null;
			}
			else
			{
				return this.listQueue.removeLast();
			}
		}
	}

	/**
	 * Function :
	 * Remove many elements from queue tail.
	 * Thread safe provided.
	 */
	public LinkedList< ElementType > removeElementsFromTail( int Number )
	{
		synchronized ( this )
		{
			if ( this.listQueue.isEmpty() )
			{
				return null;
			}
			else
			{
				if ( Number > this.listQueue.size() )
				{
					Number = this.listQueue.size();
				}

				LinkedList< ElementType > listTemp = new LinkedList< ElementType >();
				for ( int i = 0; i < Number; i++ )
				{
					// Elements are returned tail first. For a queue a, b, c, taking 2 gives c, b.
					listTemp.add( this.listQueue.removeLast() );
				}

				return listTemp;
			}
		}
	}

	/**
	 * Function :
	 * Remove all elements from queue.
	 * Thread safe provided.
	 */
	public LinkedList< ElementType > removeAllElements()
	{
		synchronized ( this )
		{
			if ( this.listQueue.isEmpty() )
			{
				// An empty queue gives null rather than an empty list.
				return null;
			}
			else
			{
				LinkedList< ElementType > listTemp = new LinkedList< ElementType >();
				// Elements are moved in head-to-tail order, which leaves the queue empty.
				while ( this.listQueue.size() > 0 )
				{
					listTemp.add( this.listQueue.removeFirst() );
				}

				return listTemp;
			}
		}
	}

	/**
	 * Function :
	 * Check if queue is empty.
	 * Thread safe provided.
	 */
	public boolean isEmpty()
	{
		synchronized ( this )
		{
			return this.listQueue.isEmpty();
		}
	}

	/**
	 * Function :
	 * Get queue element number
	 * Thread safe provided.
	 */
	public int getSize()
	{
		synchronized ( this )
		{
			return this.listQueue.size();
		}
	}

	/**
	 * Function :
	 * Clear queue
	 * Thread safe provided.
	 */
	public void clearQueue()
	{
		synchronized ( this )
		{
			this.listQueue.clear();
		}

		return;
	}
}
